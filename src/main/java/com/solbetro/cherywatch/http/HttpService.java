/*
 * Declares the server's HTTP endpoints for Retrofit. Each method maps to a relative path under
 * system/ and returns an Observable of the parsed reply. GET calls pass their arguments as query
 * parameters. POST calls send either a JSON body built by the Gson converter from a map or bean,
 * or a multipart form with text parts and optional image parts. Replies are wrapped in
 * BasicResponse, typed with a payload bean where one is parsed, and left raw where the caller
 * needs only the status.
 */
package com.solbetro.cherywatch.http;

import com.solbetro.cherywatch.bean.BaseBean;
import com.solbetro.cherywatch.bean.BasicResponse;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.FeedBackBan;
import com.solbetro.cherywatch.bean.HeartDataBean;
import com.solbetro.cherywatch.bean.OTAVersionBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UploadImageBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bean.VersionResponseBean;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.bean.WeatherBean;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpService {
    /*固件升级接口*/
    @GET("system/get_ota_version")
    Observable<BasicResponse<OTAVersionBean>> getOtaVersion(@Query("access_token") String accessToken);

    /**
     * Same token-only query as getOtaVersion, but the reply payload is parsed as a list of
     * VersionResponseBean instead of a single OTAVersionBean.
     */
    @GET("system/get_ota_by_model")
    Observable<BasicResponse<ArrayList<VersionResponseBean>>> getOtaVersionModel(@Query("access_token") String accessToken);
    /*发送短信验证码接口*/
    @GET("system/send_sms_code")
    Observable<BasicResponse<BaseBean>> send_sms_code(@Query("phone_number") String phoneNumber);
    
    /*验证码登录接口*/
    @GET("system/login_with_sms")
    Observable<BasicResponse<UserInfoBean>> login_with_sms(
            @Query("phone_number") String phoneNumber
            , @Query("sms_code") String smsCode
    );

    /*微信登录接口*/
    @GET("system/login_with_weixin")
    Observable<BasicResponse<UserInfoBean>> login_with_weixin(@Query("code") String code);

    /*QQ登录接口*/
    @GET("system/login_with_qq")
    Observable<BasicResponse<UserInfoBean>> login_with_qq(@Query("access_token") String qqAccessToken);

    /*微博登录接口*/
    @GET("system/login_with_weibo")
    Observable<BasicResponse<UserInfoBean>> login_with_weibo(@Query("access_token") String wbAccessToken);

    /*FB登录接口*/
    @GET("system/login_with_fb")
    Observable<BasicResponse<UserInfoBean>> login_with_fb(@Query("access_token") String fbAccessToken);

    /*用户信息更新接口*/
    @Multipart
    @POST("system/update_user_info")
    Observable<BasicResponse<UserInfoBean>> update_user_info(
            @Part("access_token") RequestBody access_token
            ,@Part("nickname") RequestBody nickname
            ,@Part("height") RequestBody height
            ,@Part("weight") RequestBody weight
            ,@Part("gender") RequestBody gender
            ,@Part("birthday") RequestBody birthday
            ,@Part("job")  RequestBody job
            ,@Part("sportsTarget") RequestBody sportsTarget
            ,@Part("weightTarget") RequestBody weightTarget
            ,@Part("sleepTarget") RequestBody sleepTarget
            ,@Part("distanceUnit") RequestBody distanceUnit
            ,@Part("weightUnit") RequestBody weightUnit
            ,@Part("isSyncOpen") RequestBody isSyncOpen
            ,@Part ArrayList<MultipartBody.Part> imgFile
    );

    /*多日天气预报接口*/
    @GET("system/weather_forecast")
    Observable<BasicResponse<ArrayList<WeatherBean>>> weather_forecast(
            @Query("access_token") String accessToken
            , @Query("lon") String lon
            , @Query("lat") String lat
    );

    /*多日天气预报接口New*/
    @GET("system/weather_forecast")
    Observable<BasicResponse<CheryWeatherBean>> getWeather(
            @Query("access_token") String accessToken
            , @Query("lon") String lon
            , @Query("lat") String lat
    );

    /*天气实时查询接口*/
    @GET("system/weather_now")
    Observable<BasicResponse<CurrentWeatherBean>> weather_now(
            @Query("access_token") String accessToken
            , @Query("lon") String lon
            , @Query("lat") String lat
    );

    /*刷新access_token*/
    @GET("system/refresh_token")
    Observable<BasicResponse<HashMap<String,String>>> refresh_token(@Query("access_token") String accessToken);

    /*同步用户手环数据*/
    @POST("system/report_user_data")
    Observable<BasicResponse> report_user_data(@Body HashMap<String,Object> map);

    /*获取用户手环数据接口（步数）*/
    @GET("system/get_walk_data")
    Observable<BasicResponse<ArrayList<WalknumBean>>> get_walk_data(@Query("access_token") String accessToken);

    /*获取用户手环数据接口（心跳）*/
    @GET("system/get_heartbeat_data")
    Observable<BasicResponse<ArrayList<HeartDataBean>>> get_heartbeat_data(@Query("access_token") String accessToken);

    /*获取用户手环数据接口（睡眠）*/
    @GET("system/get_sleep_data")
    Observable<BasicResponse<ArrayList<SleepDataBean>>> get_sleep_data(@Query("access_token") String accessToken);

    /*清除用户手环数据接口*/
    @GET("system/erase_user_data")
    Observable<BasicResponse> erase_user_data(@Query("access_token") String accessToken);

    /*注销账号接口*/
    @GET("system/delete_user_account")
    Observable<BasicResponse> delete_user_account(@Query("access_token") String accessToken);

    /*删除运动数据*/
    @GET("system/delete_training_data")
    Observable<BasicResponse> delete_training_data(@Query("access_token") String accessToken, @Query("start_time") long startTime);

    /*绑定设备接口*/
    @POST("system/bind_device")
    Observable<BasicResponse> bind_device(@Body HashMap<String,Object> map);
    
    /*解绑设备接口*/
    @POST("system/unbind_device")
    Observable<BasicResponse> unbind_device(@Body HashMap<String,Object> map);
    
    /*运动记录上传接口*/
    @Multipart
    @POST("system/upload_training_data")
    Observable<BasicResponse<SportBean>> upload_training_data(
            @Part("access_token") RequestBody access_token
            ,@Part("sportType") RequestBody sportType
            ,@Part("distance") RequestBody distance
            ,@Part("targetDistance") RequestBody targetDistance
            ,@Part("startTime") RequestBody startTime
            ,@Part("endTime") RequestBody endTime
            ,@Part("useTime") RequestBody useTime
            ,@Part("speed") RequestBody speed
            ,@Part("calorie") RequestBody calorie
            ,@Part("sportTrack") RequestBody sportTrack
            ,@Part ArrayList<MultipartBody.Part> imgFile
    );
    /*获取运动记录*/
    @GET("system/get_training_data")
    Observable<BasicResponse<ArrayList<SportBean>>> get_training_data(@Query("access_token") String accessToken);
    
    /*意见反馈图片上传*/
    @Multipart
    @POST("system/upload_user_comment_pic")
    Observable<BasicResponse<UploadImageBean>> upload_user_comment_pic(
            @Part("access_token") RequestBody access_token
            ,@Part MultipartBody.Part imgFile
    );
    /*意见反馈*/
    @POST("system/submit_user_comment")
    Observable<BasicResponse> submit_user_comment(@Body FeedBackBan feedBack);
}
