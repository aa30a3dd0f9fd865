package com.zalvavik.zalvavik.model;

/**
 * The backend's answer: a status code, a message, and the payload in data (absent on an error).
 */
public class BaseResponse<T> {
    public int statusCode;
    public String message;
    public T data;
}
