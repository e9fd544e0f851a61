/*
 * Declares the app's server requests as Retrofit methods; each returns an unsent Call that a
 * caller executes or enqueues, with the body read into the named model. Every POST sends ids
 * first. The calls without a token field are app info, certification code, login, the two mail
 * checks and sign-up; the rest send the token from the User that request_Login returns. int and
 * long fields go as decimal text, so an enterpriseUserKey of -1 is posted as "-1".
 * request_ReverseGeocoding alone is a GET, and its reply stays a raw Gson JsonObject, not a
 * BaseResponse.
 */
package com.torlevia.cmarccompany.retorfit;

import com.google.gson.JsonObject;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignUpActivity;
import com.torlevia.cmarccompany.model.AppInitialInfo;
import com.torlevia.cmarccompany.model.BaseResponse;
import com.torlevia.cmarccompany.model.RepoDistributionArray;
import com.torlevia.cmarccompany.model.RepoHistory;
import com.torlevia.cmarccompany.model.RepoStaffArray;
import com.torlevia.cmarccompany.model.RepoStockList;
import com.torlevia.cmarccompany.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The company server's calls, form posts relative to ConnectionUtil.INTERFACEURL. Enums travel as
 * their names; a null field is left out. Values the callers encrypt with AESModule are noted.
 */
public interface TorleviaRetrofit {

    /**
     * Sends the installed versionCode as an int; the reply's currentVersionName is what
     * AppInfoActivity shows as the latest version, and forceUpdate and encryptedKey come with it.
     */
    @FormUrlEncoded
    @POST("GetAppInfo")
    Call<AppInitialInfo> request_GetAppInfo(@Field("ids") String ids, @Field("os") String os,
                                            @Field("versionCode") int versionCode);

    /** password encrypted. */
    @FormUrlEncoded
    @POST("CertificationCode")
    Call<BaseResponse> request_CertificationCode(@Field("ids") String ids, @Field("id") String id,
                                                 @Field("password") String password);

    /**
     * No password field here: the password goes only to request_CertificationCode, and this call
     * sends the id with a certificationCode. The User reply holds the token and enterpriseUserKey
     * that later calls pass back.
     */
    @FormUrlEncoded
    @POST("Login")
    Call<User> request_Login(@Field("ids") String ids, @Field("id") String id,
                             @Field("certificationCode") String certificationCode);

    /**
     * Posts both agreement flags as Y or N. The reply is a bare BaseResponse, so the User's Yn and
     * ChgYn fields change only if the caller uses their setters.
     */
    @FormUrlEncoded
    @POST("ReAgreeTerms")
    Call<BaseResponse> request_ReAgreeTerms(@Field("ids") String ids, @Field("token") String token,
                                            @Field("enterpriseUserKey") int enterpriseUserKey,
                                            @Field("manageYn") User.YESNO manageYn,
                                            @Field("personalInfoYn") User.YESNO personalInfoYn);

    /**
     * Needs the token and enterpriseUserKey together with a countryCode string; the reply carries
     * only resultCode and resultMsg.
     */
    @FormUrlEncoded
    @POST("CheckToken")
    Call<BaseResponse> request_CheckToken(@Field("ids") String ids, @Field("token") String token,
                                          @Field("countryCode") String countryCode,
                                          @Field("enterpriseUserKey") int enterpriseUserKey);

    /**
     * Sends the address alone; request_Confirm then posts the same email with the confirmNumber,
     * and each reply carries only a result code.
     */
    @FormUrlEncoded
    @POST("ConfirmMail")
    Call<BaseResponse> request_ConfirmMail(@Field("ids") String ids, @Field("email") String email);

    /**
     * confirmNumber is a String, so any leading zeros the user typed are posted unchanged.
     */
    @FormUrlEncoded
    @POST("Confirm")
    Call<BaseResponse> request_Confirm(@Field("ids") String ids, @Field("email") String email,
                                       @Field("confirmNumber") String confirmNumber);

    /**
     * Fields are named after the values SignUpActivity passes; password, phoneNumber, address and
     * call encrypted.
     */
    @FormUrlEncoded
    @POST("SignUp")
    Call<BaseResponse> request_SignUp(@Field("ids") String ids, @Field("id") String id,
                                      @Field("password") String password,
                                      @Field("companyName") String companyName,
                                      @Field("companyNumber") String companyNumber,
                                      @Field("companyNameLaw") String companyNameLaw,
                                      @Field("phoneNumber") String phoneNumber,
                                      @Field("address") String address,
                                      @Field("homepage") String homepage,
                                      @Field("email") String email,
                                      @Field("call") String call,
                                      @Field("type") SignUpActivity.SignUpType type,
                                      @Field("manageYn") User.YESNO manageYn,
                                      @Field("personalInfoYn") User.YESNO personalInfoYn);

    /** password (when given) and mobilePhoneNumber encrypted. */
    @FormUrlEncoded
    @POST("ModifyAccount")
    Call<BaseResponse> request_ModifyAccount(@Field("ids") String ids, @Field("token") String token,
                                             @Field("password") String password,
                                             @Field("name") String name,
                                             @Field("mobilePhoneNumber") String mobilePhoneNumber);

    /**
     * Only the token identifies whose staff list comes back as RepoStaffArray.
     */
    @FormUrlEncoded
    @POST("GetStaffList")
    Call<RepoStaffArray> request_GetStaffList(@Field("ids") String ids, @Field("token") String token);

    /** password and mobilePhoneNumber encrypted. */
    @FormUrlEncoded
    @POST("AddStaff")
    Call<BaseResponse> request_AddStaff(@Field("ids") String ids, @Field("token") String token,
                                        @Field("id") String id, @Field("password") String password,
                                        @Field("name") String name,
                                        @Field("mobilePhoneNumber") String mobilePhoneNumber);

    /** password (when given) and mobilePhoneNumber encrypted. */
    @FormUrlEncoded
    @POST("ModifyStaff")
    Call<BaseResponse> request_ModifyStaff(@Field("ids") String ids, @Field("token") String token,
                                           @Field("enterpriseUserKey") int enterpriseUserKey,
                                           @Field("password") String password,
                                           @Field("name") String name,
                                           @Field("mobilePhoneNumber") String mobilePhoneNumber);

    /**
     * Takes the same enterpriseUserKey that request_ModifyStaff uses; request_EnableStaff below
     * sends the identical fields to reverse it.
     */
    @FormUrlEncoded
    @POST("DisableStaff")
    Call<BaseResponse> request_DisableStaff(@Field("ids") String ids, @Field("token") String token,
                                            @Field("enterpriseUserKey") int enterpriseUserKey);

    @FormUrlEncoded
    @POST("EnableStaff")
    Call<BaseResponse> request_EnableStaff(@Field("ids") String ids, @Field("token") String token,
                                           @Field("enterpriseUserKey") int enterpriseUserKey);

    /** enterpriseUserKey -1 is the caller; time "" asks for the newest page. */
    @FormUrlEncoded
    @POST("HistroyList")
    Call<RepoHistory> request_HistroyList(@Field("ids") String ids, @Field("token") String token,
                                          @Field("enterpriseUserKey") int enterpriseUserKey,
                                          @Field("time") String time);

    /**
     * Token only; the reply's Stock entries give a count per product name.
     */
    @FormUrlEncoded
    @POST("GetStockList")
    Call<RepoStockList> request_GetStockList(@Field("ids") String ids, @Field("token") String token);

    /**
     * sequence is a long, the same type DetectResult.getSeq returns and PackingData stores.
     */
    @FormUrlEncoded
    @POST("GetDistributionList")
    Call<RepoDistributionArray> request_GetDistributionList(@Field("ids") String ids,
                                                            @Field("token") String token,
                                                            @Field("sequence") long sequence);

    /** latitude, longitude and address encrypted. */
    @FormUrlEncoded
    @POST("SendDistributionInfo")
    Call<BaseResponse> request_SendDistributionInfo(@Field("ids") String ids, @Field("token") String token,
                                                    @Field("sequence") long sequence,
                                                    @Field("latitude") String latitude,
                                                    @Field("longitude") String longitude,
                                                    @Field("menu") MenuActivity.Menu menu,
                                                    @Field("province") String province,
                                                    @Field("city") String city,
                                                    @Field("district") String district,
                                                    @Field("address") String address,
                                                    @Field("createdAt") String createdAt,
                                                    @Field("releaseAt") String releaseAt,
                                                    @Field("timelimit") String timelimit,
                                                    @Field("countryCode") String countryCode);

    /** items is the packed sequences joined with "-". */
    @FormUrlEncoded
    @POST("SendPackingInfo")
    Call<BaseResponse> request_SendPackingInfo(@Field("ids") String ids, @Field("token") String token,
                                               @Field("sequence") long sequence,
                                               @Field("count") int count,
                                               @Field("items") String items);

    /**
     * Sends only the box sequence. Its counterpart request_SendPackingInfo posts the items as one
     * string: for three packed sequences 101, 102 and 103, items is "101-102-103" and count 3 goes
     * alongside.
     */
    @FormUrlEncoded
    @POST("SendUnpacking")
    Call<BaseResponse> request_SendUnpacking(@Field("ids") String ids, @Field("token") String token,
                                             @Field("sequence") long sequence);

    /** Reverse geocoding web service, relative to the geocoder base URL its caller builds. */
    @GET("json")
    Call<JsonObject> request_ReverseGeocoding(@Query("latlng") String latlng, @Query("key") String key);
}
