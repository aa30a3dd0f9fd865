package com.zalvavik.zalvavik.model;

/**
 * The message of a failed request, read as error.msg or error.getMsg().
 */
public class ErrorBase {
    private final String msg;

    public ErrorBase(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
