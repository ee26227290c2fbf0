/*
 * Declares the Retrofit endpoints for login, registration, passwords, user info, version checks,
 * agreements, contact data and the home-page campaign. Retrofit builds the implementation at
 * runtime, and each method returns an RxJava Observable that runs the HTTP call when subscribed
 * and emits the reply wrapped in NetWorkResponse. Paths come from the ApiName constants. Most
 * calls identify the user with uid and accessToken passed as query parameters.
 */
package com.elnolor.ecosphere.network.api;

import com.elnolor.ecosphere.network.bean.common.AgreementResponse;
import com.elnolor.ecosphere.network.bean.common.CheckVersion;
import com.elnolor.ecosphere.network.bean.common.ContactUsResponse;
import com.elnolor.ecosphere.network.bean.user.AuthCode;
import com.elnolor.ecosphere.network.bean.user.HomePageAlertResponse;
import com.elnolor.ecosphere.network.bean.user.UserInfo;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.network.base.retrofit.NetWorkResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiService {

    //用户账号登陆
    @FormUrlEncoded
    @POST(ApiName.User.LOGIN)
    Observable<NetWorkResponse<UserLogin>> login(@Query("account") String account, @Field("password") String password, @QueryMap Map<String, Object> params);

    //注册
    @FormUrlEncoded
    @POST(ApiName.User.REGISTER)
    Observable<NetWorkResponse<UserLogin>> register(@Query("email") String email, @Field("password") String password, @QueryMap Map<String, Object> params);

    //获取用户信息
    @GET(ApiName.User.GET_USER_INFO)
    Observable<NetWorkResponse<UserInfo>> getUserInfo(@Query("accessToken") String accessToken, @Query("uid") String uid);

    //退出
    @GET(ApiName.User.LOGOUT)
    Observable<NetWorkResponse<Void>> logout(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //修改密码
    @FormUrlEncoded
    @POST(ApiName.User.MODIFY_PASSWORD)
    Observable<NetWorkResponse<Void>> modifyPassword(@Query("uid") String uid, @Query("accessToken") String accessToken, @Field("password") String oldPassword, @Field("newPassword") String newPassword, @Field("newConfirmPassword") String newConfirmPassword);

    //获取验证码
    @GET(ApiName.User.GET_AUTH_CODE)
    Observable<NetWorkResponse<AuthCode>> getAuthCode(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //重置密码
    @GET(ApiName.User.RESET_PASSWORD)
    Observable<NetWorkResponse<Void>> resetPassword(@Query("email") String email);

    //校验登陆
    @GET(ApiName.User.CHECK_LOGIN)
    Observable<NetWorkResponse<UserLogin>> checkLogin(@Query("uid") String uid, @Query("accessToken") String accessToken, @QueryMap Map<String, Object> params);

    //直接注册
    @FormUrlEncoded
    @POST(ApiName.User.DIRECT_REGISTER)
    Observable<NetWorkResponse<UserLogin>> directRegister(@Query("email") String email, @Field("password") String password, @QueryMap Map<String, Object> params);

//检查版本
    @GET(ApiName.Common.CHECK_VERSION)
    Observable<NetWorkResponse<CheckVersion>> checkVersion(@Query("uid") String uid, @Query("accessToken") String accessToken, @Query("ct") int ct, @Query("it") String it, @QueryMap Map<String, Object> params);

    //获取隐私政策url
    @GET(ApiName.Common.GET_PRIVACY_US_URL)
    Observable<NetWorkResponse<String>> getPrivacyUrl(@Query("uid") String uid, @Query("accessToken") String accessToken);

    /**
     * Takes no parameters, so unlike most calls here this request carries no uid or accessToken.
     */
    @GET(ApiName.Common.GET_CONTACT_US_URL)
    Observable<NetWorkResponse<ContactUsResponse>> getContactUsData();

    //获取用户协议Url
    @GET(ApiName.Common.GET_USER_AGREEMENT_URL)
    Observable<NetWorkResponse<String>> getUserAgreementUrl(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //获取注册协议url
    @GET(ApiName.Common.GET_REGISTER_AGREEMENT_URL)
    Observable<NetWorkResponse<String>> getRegisterAgreementUrl(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //获取帮忙中心url
    @GET(ApiName.Common.GET_HELP_CENTER_URL)
    Observable<NetWorkResponse<String>> getHelpCenterUrl(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //同意协议
    @GET(ApiName.Common.ACCEPT_AGREEMENT)
    Observable<NetWorkResponse<Void>> acceptAgreement(@Query("uid") String uid, @Query("accessToken") String accessToken, @Query("agreementId") String agreementId);

    //查看协议是否同意
    @GET(ApiName.Common.CHECK_AGREEMENT)
    Observable<NetWorkResponse<List<AgreementResponse>>> checkAgreement(@Query("uid") String uid, @Query("accessToken") String accessToken);

    //首页广告
    @GET(ApiName.User.CAMPAIGN_HOMEPAGEALERT)
    Observable<NetWorkResponse<HomePageAlertResponse>> campaign_homePageAlert(@Query("uid") String uid, @Query("accessToken") String accessToken, @Query("robotClassIds") String robotClassIds);



}
