/*
 * Builds one shared Retrofit client and wraps each server call in a method that assembles the
 * request, gets an Observable from a fresh HttpService proxy and passes it to toSubscribe.
 * Parameters become query strings, JSON bodies built from HashMaps or beans, or multipart text
 * parts with an optional image file. toSubscribe starts the request on the io scheduler and
 * delivers results on the Android main thread. If the subscriber is a ProgressSubscriber, it first
 * receives the Observable. Callers reach the class through getInstance, and the server URL is read
 * from DataManager only once, when that single instance is built.
 */
package com.solbetro.cherywatch.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.solbetro.cherywatch.bean.BasicResponse;
import com.solbetro.cherywatch.bean.FeedBackBan;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpMethods {
    /**
     * Only the connection phase is bounded by this value; read and write timeouts keep OkHttp's
     * own defaults because the builder never sets them.
     */
    private static final int DEFAULT_TIMEOUT = 10; //超时时间10s
    /**
     * Also serves as the Logcat tag for HTTP traffic and as the lock object in getInstance.
     */
    private static final String TAG = "HttpMethods";
    //单例
    private static volatile HttpMethods INSTANCE;

    /**
     * Configured once in the constructor and shared by every request method; each method creates a
     * new HttpService proxy from it per call.
     */
    private Retrofit mRetrofit;

    /**
     * Runs once per process through getInstance, so everything set here, including the base URL
     * and the logging level, stays fixed for the life of the singleton.
     */
    private HttpMethods(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Forwards each line OkHttp's logging interceptor produces to Logcat at info level under
        // TAG.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        });
        // The check runs once, at construction. Full request and response bodies are logged only
        // if TAG was loggable at DEBUG then; otherwise logging is off, and enabling the tag later
        // does not change this client.
        interceptor.setLevel(Log.isLoggable(TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        // The interceptor is added as an application interceptor, so it logs each call once as the
        // app issued it.
        builder.connectTimeout(DEFAULT_TIMEOUT,TimeUnit.SECONDS).addInterceptor(interceptor);
        // Lenient Gson tolerates slightly malformed JSON, and the RxJava adapter makes every
        // HttpService method return an Observable that sends its request when subscribed. Relative
        // paths in HttpService, such as system/login_with_sms, resolve against getBaseUrl(), which
        // Retrofit requires to end with a slash.
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build();
    }

    /**
     * Lazy double-checked singleton that locks on the TAG string constant. INSTANCE is volatile, so
     * no thread sees a client that is only partly built.
     */
    public static HttpMethods getInstance(){
        // Fast path with no locking once the instance exists. The second check inside the lock
        // stops two threads that both saw null from each building a client.
        if (INSTANCE == null){
            synchronized (TAG){
                if (INSTANCE == null){
                    INSTANCE = new HttpMethods();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns DataManager's current server URL. The constructor calls it only once, so a URL
     * changed later is reflected here but not in the URL mRetrofit sends requests to.
     */
    public String getBaseUrl(){
        return DataManager.getInstance().getServerUrl();
    }

    /** 获取固件升级信息*/
    public void getFirmwareInfo(String accessToken, ProgressSubscriber subscriber){
        // Pattern shared by the request methods below: build the call, then hand it to
        // toSubscribe, which starts it. The raw Observable type skips the compile-time match
        // between the response type and the subscriber.
        Observable observable = mRetrofit.create(HttpService.class).getOtaVersion(accessToken);
        toSubscribe(observable, subscriber);
    }
    /** 获取芯片版本*/
    public void getServiceVersion(String accessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).getOtaVersionModel(accessToken);
        toSubscribe(observable, subscriber);
    }
    /**
     * The number goes out as the phone_number query parameter. This call and the login calls below
     * carry no app access token.
     */
    public void sendSmsCode(String phoneNumber, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).send_sms_code(phoneNumber);
        toSubscribe(observable, subscriber);
    }

    /**
     * Pairs the phone number with the code the user received; a successful reply carries a
     * UserInfoBean.
     */
    public void loginWithSms(String phoneNumber, String smsCode, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).login_with_sms(phoneNumber,smsCode);
        toSubscribe(observable, subscriber);
    }

    /**
     * Each third-party login passes the external credential through unchanged as a single query
     * parameter, and the server answers with a UserInfoBean, as for SMS login.
     */
    public void login_with_weixin(String code, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).login_with_weixin(code);
        toSubscribe(observable, subscriber);
    }

    public void login_with_qq(String qqAccessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).login_with_qq(qqAccessToken);
        toSubscribe(observable, subscriber);
    }

    public void login_with_weibo(String wbAccessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).login_with_weibo(wbAccessToken);
        toSubscribe(observable, subscriber);
    }

    public void login_with_fb(String fbAccessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).login_with_fb(fbAccessToken);
        toSubscribe(observable, subscriber);
    }

    /**
     * Every field becomes its own text/plain multipart part. Integers are sent as decimal strings,
     * so a height of 175 becomes "175", while sleepTarget is formatted through Utils.getStrValue.
     */
    public void updateUserInfo(String access_token, String nickname,int height, int weight, String gender,String birthday,String job, File file,
                               int sportsTarget, int weightTarget, double sleepTarget, int distanceUnit, int weightUnit, int isSyncOpen, ProgressSubscriber subscriber){
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        // The image part is added only when the file exists. Otherwise parts stays empty and the
        // form carries no file entry at all.
        if (file != null && file.exists()){
            RequestBody body = RequestBody.create(MediaType.parse("image/*"),file);
            MultipartBody.Part part1 = MultipartBody.Part.createFormData("file", file.getName(), body);
            parts.add(part1);
        }
        Observable observable = mRetrofit.create(HttpService.class).update_user_info(
                RequestBody.create(MediaType.parse("text/plain"), access_token)
                ,RequestBody.create(MediaType.parse("text/plain"), nickname)
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(height))
                ,RequestBody.create(MediaType.parse("text/plain"),String.valueOf(weight))
                ,RequestBody.create(MediaType.parse("text/plain"), gender)
                ,RequestBody.create(MediaType.parse("text/plain"), birthday)
                ,RequestBody.create(MediaType.parse("text/plain"), job)
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportsTarget))
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(weightTarget))
                ,RequestBody.create(MediaType.parse("text/plain"), Utils.getStrValue(sleepTarget))
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(distanceUnit))
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(weightUnit))
                ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(isSyncOpen))
                ,parts
        );
        toSubscribe(observable, subscriber);
    }

    /**
     * Along with getWeather, this calls the same endpoint with the same parameters; the two differ
     * only in how the reply is parsed: here as a list of WeatherBean.
     */
    public void weather_forecast(String accessToken, String lon,String lat, ProgressSubscriber subscriber){
        Observable observable =
                mRetrofit.create(HttpService.class).weather_forecast(accessToken,lon,lat);
        toSubscribe(observable, subscriber);
    }

    /**
     * The reply from the shared forecast endpoint is parsed as one CheryWeatherBean instead of a
     * list.
     */
    public void getWeather(String accessToken, String lon,String lat, ProgressSubscriber subscriber){
        Observable observable =
                mRetrofit.create(HttpService.class).getWeather(accessToken,lon,lat);
        toSubscribe(observable, subscriber);
    }

    /**
     * Current conditions for the given longitude and latitude, passed as strings exactly as the
     * caller formatted them.
     */
    public void weather_now(String accessToken, String lon,String lat, ProgressSubscriber subscriber){
        Observable observable =
                mRetrofit.create(HttpService.class).weather_now(accessToken,lon,lat);
        toSubscribe(observable, subscriber);
    }

    /**
     * The server replies with a string-to-string map; reading the new token from it and storing it
     * is left to the subscriber.
     */
    public void refresh_token(String accessToken,ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).refresh_token(accessToken);
        toSubscribe(observable, subscriber);
    }

    /**
     * The map is serialized into the JSON body by the Gson converter, so deviceType stays a JSON
     * number while the other values are strings.
     */
    public void bind_device(String accessToken,String macAddr,int deviceType,String deviceName,String settings, ProgressSubscriber subscriber){
        HashMap<String,Object> map = new HashMap<>();
        map.put("access_token",accessToken);
        map.put("mac_addr",macAddr);
        map.put("device_name",deviceName);
        map.put("device_type",deviceType);
        // settings is left out of the body entirely when null or empty, instead of being sent as
        // an empty value.
        if(!TextUtils.isEmpty(settings)){
            map.put("settings",settings);
        }

        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).bind_device(map);
        toSubscribe(observable, subscriber);
    }

    /**
     * Only the token and MAC address are sent; the server identifies the device to unbind by the
     * address.
     */
    public void unbind_device(String accessToken, String macAddr,ProgressSubscriber subscriber){
        HashMap<String,Object> map = new HashMap<>();
        map.put("access_token",accessToken);
        map.put("mac_addr",macAddr);
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).unbind_device(map);
        toSubscribe(observable, subscriber);
    }

    /**
     * The lists are serialized as JSON arrays of their beans under the keys walk, heartBeat and
     * sleep.
     */
    public void report_user_data(String access_token, ArrayList<WalknumBean> walknumBeans, ArrayList<HeartBeatBean>
            heartbeat, ArrayList<SleepDataBean> sleep, ProgressSubscriber subscriber){
        HashMap<String,Object> map = new HashMap<>();
        map.put("access_token",access_token);
        // Each list is included only when non-null and non-empty. A sync with only heart data
        // therefore sends just access_token and heartBeat, and with all three lists empty only the
        // token goes out.
        if(walknumBeans != null && !walknumBeans.isEmpty()){
            map.put("walk",walknumBeans);
        }
        if(heartbeat != null && !heartbeat.isEmpty()){
            map.put("heartBeat",heartbeat);
        }
        if(sleep != null && !sleep.isEmpty()){
            map.put("sleep",sleep);
        }
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).report_user_data(map);
        toSubscribe(observable, subscriber);
    }

    public void get_walk_data(String accessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).get_walk_data(accessToken);
        toSubscribe(observable, subscriber);
    }

    public void get_heartbeat_data(String accessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).get_heartbeat_data(accessToken);
        toSubscribe(observable, subscriber);
    }

    public void get_sleep_data(String accessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).get_sleep_data(accessToken);
        toSubscribe(observable, subscriber);
    }

    public void erase_user_data(String accessToken, ProgressSubscriber subscriber){
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).erase_user_data(accessToken);
        toSubscribe(observable, subscriber);
    }

    public void delete_user_account(String accessToken, ProgressSubscriber subscriber){
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).delete_user_account(accessToken);
        toSubscribe(observable, subscriber);
    }

    public void delete_user_account(String accessToken,long startTime, ProgressSubscriber subscriber){
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).delete_training_data(accessToken, startTime);
        toSubscribe(observable, subscriber);
    }

    /**
     * sportBean must not be null because its getters are read unconditionally. distance and
     * calorie are formatted by Utils.getStrValue2, while targetDistance uses Utils.getStrValue.
     */
    public void upload_training_data(String access_token, File file, SportBean sportBean, ProgressSubscriber
            subscriber){
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        // As in updateUserInfo, the image part is optional and is left out when the file is null
        // or missing.
        if (file != null && file.exists()){
            RequestBody body = RequestBody.create(MediaType.parse("image/*"),file);
            MultipartBody.Part part1 = MultipartBody.Part.createFormData("file", file.getName(), body);
            parts.add(part1);
        }
        Observable observable = mRetrofit.create(HttpService.class)
                .upload_training_data(
                        RequestBody.create(MediaType.parse("text/plain"), access_token)
                        ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportBean.getSportType()))
                        ,RequestBody.create(MediaType.parse("text/plain"), Utils.getStrValue2(sportBean.getDistance()))
                        ,RequestBody.create(MediaType.parse("text/plain"), Utils.getStrValue(sportBean.getTargetDistance()))
                        ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportBean.getStartTime()))
                        ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportBean.getEndTime()))
                        ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportBean.getUseTime()))
                        ,RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sportBean.getSpeed()))
                        ,RequestBody.create(MediaType.parse("text/plain"), Utils.getStrValue2(sportBean.getCalorie()))
                        ,RequestBody.create(MediaType.parse("text/plain"), sportBean.getSportTrack())
                        ,parts
                );
        toSubscribe(observable, subscriber);
    }

    public void get_training_data(String accessToken, ProgressSubscriber subscriber){
        Observable observable = mRetrofit.create(HttpService.class).get_training_data(accessToken);
        toSubscribe(observable, subscriber);
    }


    /**
     * Unlike the other upload methods, this one needs a file. If it is null or missing, no request
     * is built and the subscriber is never subscribed, so it gets no callback.
     */
    public void upload_user_comment_pic(String accessToken, File file, ProgressSubscriber subscriber){
        if (file != null && file.exists()){
            RequestBody body = RequestBody.create(MediaType.parse("image/*"),file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);

            Observable observable = mRetrofit.create(HttpService.class).
                    upload_user_comment_pic(RequestBody.create(MediaType.parse("text/plain"), accessToken),part);
            toSubscribe(observable, subscriber);
        }
    }

    /**
     * Picture values are taken in order and stop at the first empty one. For example, pic1 "a",
     * pic2 "" and pic3 "c" select the four-argument constructor and send only "a".
     */
    public void submit_user_comment(String accessToken,String targetId,String content,String pic1,String pic2,String pic3, ProgressSubscriber subscriber){
        FeedBackBan feedBack = null;
        if(TextUtils.isEmpty(pic1)){
            feedBack = new FeedBackBan(accessToken, targetId, content);
        }else{
            if(TextUtils.isEmpty(pic2)){
                feedBack = new FeedBackBan(accessToken, targetId, content, pic1);
            }else{
                if(TextUtils.isEmpty(pic3)){
                    feedBack = new FeedBackBan(accessToken, targetId, content, pic1, pic2);
                }else{
                    feedBack = new FeedBackBan(accessToken, targetId, content, pic1, pic2, pic3);
                }
            }
        }

        // The chosen FeedBackBan is serialized as the JSON request body by the Gson converter.
        Observable<BasicResponse> observable = mRetrofit.create(HttpService.class).submit_user_comment(feedBack);
        toSubscribe(observable, subscriber);
    }

    /**
     * The type parameter ties the Observable's element type to the subscriber's; callers that pass
     * raw Observables bypass that check.
     */
    public <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber){
        // The ProgressSubscriber is given the Observable before subscribe is called, so it already
        // holds it when any callback from this subscription arrives.
        if (subscriber instanceof ProgressSubscriber){
            ((ProgressSubscriber) subscriber).setObservable(observable);
        }
        // The request runs on the io scheduler, and unsubscribing is also moved there, so
        // cancelling the HTTP call stays off the calling thread. onNext, onError and onCompleted
        // arrive on the Android main thread, where the subscriber may update views.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
