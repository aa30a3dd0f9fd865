/*
 * Declares the backend requests as Retrofit calls. Screens get them from ApiClient.getRequest()
 * and enqueue each Call with an ApiCallback subclass, which hands over BaseResponse.data or an
 * error message. The multipart overloads of signup and editProfile send the same fields as named
 * parts, next to an image part. The password reset runs forgotPassword, then verifyOtp, then
 * resetPassword.
 */
package com.zalvavik.zalvavik.api;

import com.zalvavik.zalvavik.model.BaseResponse;
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult;
import com.zalvavik.zalvavik.module.home.model.SearchImageReq;
import com.zalvavik.zalvavik.module.home.model.SearchImageResult;
import com.zalvavik.zalvavik.module.home.model.TagsResult;
import com.zalvavik.zalvavik.module.onboarding.model.CompanyListResult;
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel;
import com.zalvavik.zalvavik.module.onboarding.model.UserModel;
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The backend's requests. Every answer is a BaseResponse whose data is the payload; the session
 * token, device token and app headers are added by ApiInterceptor.
 */
public interface ApiService {

    /**
     * Email and password go as form fields, and a successful answer's data is the UserModel.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<BaseResponse<UserModel>> login(@Field("email") String email, @Field("password") String password);

    /**
     * Sign-up without a picture; companyId is the id of an entry from getCompanyList.
     */
    @FormUrlEncoded
    @POST("user/signup")
    Call<BaseResponse<UserModel>> signup(@Field("name") String name, @Field("email") String email,
                                         @Field("password") String password, @Field("companyId") String companyId,
                                         @Field("farmasiCode") String farmasiCode);

    @Multipart
    @POST("user/signup")
    Call<BaseResponse<UserModel>> signup(@Part MultipartBody.Part image, @Part("name") RequestBody name,
                                         @Part("email") RequestBody email, @Part("password") RequestBody password,
                                         @Part("companyId") RequestBody companyId,
                                         @Part("farmasiCode") RequestBody farmasiCode);

    /**
     * Only a message comes back; the mailed code is checked next by verifyOtp.
     */
    @FormUrlEncoded
    @POST("user/forgotPassword")
    Call<BaseResponse<MessageModel>> forgotPassword(@Field("email") String email);

    /** Checks the one-time code sent by forgotPassword; the answer carries the user's id. */
    @FormUrlEncoded
    @POST("user/verifyOtp")
    Call<BaseResponse<UserModel>> verifyOtp(@Field("email") String email, @Field("otp") String otp);

    /**
     * userId is the id that verifyOtp returned for the right code.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<BaseResponse<MessageModel>> resetPassword(@Field("userId") String userId, @Field("password") String password);

    /**
     * No user field is sent; the account follows from the session token header.
     */
    @FormUrlEncoded
    @POST("user/changePassword")
    Call<BaseResponse<UserModel>> changePassword(@Field("password") String password);

    @GET("company/list")
    Call<BaseResponse<CompanyListResult>> getCompanyList();

    /**
     * Both setSubscription overloads post to the same path, one with a plan number and the other
     * with a purchase token and its time.
     */
    @FormUrlEncoded
    @POST("user/subscription")
    Call<BaseResponse<UserModel>> setSubscription(@Field("plan") int plan);

    @FormUrlEncoded
    @POST("user/subscription")
    Call<BaseResponse<UserModel>> setSubscription(@Field("purchaseToken") String purchaseToken,
                                                  @Field("purchaseTime") long purchaseTime);

    /**
     * Sends no body at all; the device token travels only as a header.
     */
    @POST("user/deviceToken")
    Call<BaseResponse<MessageModel>> updateDeviceToken();

    @GET("user/profile")
    Call<BaseResponse<UserModel>> getProfileDetails();

    /**
     * Sends the same fields as the multipart editProfile below, without an image part.
     */
    @FormUrlEncoded
    @POST("user/editProfile")
    Call<BaseResponse<UserModel>> editProfile(@Field("name") String name, @Field("email") String email,
                                              @Field("farmasiCode") String farmasiCode);

    @Multipart
    @POST("user/editProfile")
    Call<BaseResponse<UserModel>> editProfile(@Part MultipartBody.Part image, @Part("name") RequestBody name,
                                              @Part("email") RequestBody email,
                                              @Part("farmasiCode") RequestBody farmasiCode);

    @GET("category/home")
    Call<BaseResponse<HomeCategoriesResult>> getUserHomeCategories();

    /**
     * getAllCategories(20, 10) sends category/list?skip=20&limit=10, and the page lands in
     * categoryList.
     */
    @GET("category/list")
    Call<BaseResponse<HomeCategoriesResult>> getAllCategories(@Query("skip") int skip, @Query("limit") int limit);

    /** accessTo -1 lists the images of every access level. */
    @GET("category/images")
    Call<BaseResponse<HomeCategoriesResult>> getAllCategoryImages(@Query("categoryId") String categoryId,
                                                                  @Query("skip") int skip, @Query("limit") int limit,
                                                                  @Query("accessTo") int accessTo);

    /**
     * The keyword goes as a query value next to the paging ones, and the page lands in tags.
     */
    @GET("tag/list")
    Call<BaseResponse<TagsResult>> getTagsList(@Query("skip") int skip, @Query("limit") int limit,
                                               @Query("keyword") String keyword);

    /**
     * Paging and access level go in the query, and the tags go in a JSON body that Gson builds
     * from SearchImageReq.
     */
    @POST("image/search")
    Call<BaseResponse<SearchImageResult>> searchImage(@Query("skip") int skip, @Query("limit") int limit,
                                                      @Query("accessTo") int accessTo, @Body SearchImageReq req);

    @GET("watermark/list")
    Call<BaseResponse<SavedWatermarkResponse>> getSavedWatermarks(@Query("skip") int skip, @Query("limit") int limit);

    @Multipart
    @POST("watermark/save")
    Call<BaseResponse<SavedWatermarkResponse>> saveWatermark(@Part MultipartBody.Part image);

    /**
     * id is a SavedWatermarkResult id; the deleting screens remove their local entry only after
     * this succeeds.
     */
    @FormUrlEncoded
    @POST("watermark/delete")
    Call<BaseResponse<SavedWatermarkResponse>> deleteWatermark(@Field("id") String id);
}
