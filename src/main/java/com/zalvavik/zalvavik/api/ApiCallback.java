package com.zalvavik.zalvavik.api;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvavik.zalvavik.model.BaseResponse;
import com.zalvavik.zalvavik.model.ErrorBase;
import com.zalvavik.zalvavik.utils.AppConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the backend's answer: the data of a successful one goes to onSuccess (never null), a
 * server error or a network failure to onError with a message (never null either).
 */
public abstract class ApiCallback<T> implements Callback<BaseResponse<T>> {

    /**
     * context is the screen that made the request.
     */
    public ApiCallback(Context context) {
    }

    public abstract void onSuccess(T t);

    public abstract void onError(ErrorBase error);

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        BaseResponse<T> body = response.body();
        if (response.isSuccessful() && body != null && body.data != null) {
            onSuccess(body.data);
            return;
        }
        String message = body != null ? body.message : null;
        if (!response.isSuccessful() && response.errorBody() != null) {
            // Error answers carry {"statusCode":..., "message":"..."}.
            try {
                BaseResponse<?> error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                message = error != null ? error.message : null;
            } catch (Exception e) {
                message = null;
            }
        }
        onError(new ErrorBase(message != null ? message : AppConstant.MESSAGES.INSTANCE.getAPI_ERROR()));
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        onError(new ErrorBase(AppConstant.MESSAGES.INSTANCE.getAPI_ERROR()));
    }
}
