/*
 * Wraps each REST endpoint of the app's server in a static method that takes the request values
 * plus an RxJava Observer. Each wrapper calls the matching method of the Retrofit proxy for
 * NetService. That call returns an Observable of a Gson-parsed bean, which the wrapper hands to
 * setSubscribe or setDataSubscribe. Those helpers subscribe the observer so the request runs off
 * the main thread and callbacks arrive on the Android main thread. UpdateInfo uses a second proxy
 * built on a separate client, and the other wrappers share the proxy created from getRetrofit.
 * Retrofit's Observables are cold, so nothing is sent until that final subscribe, and results
 * reach callers only through the observer's callbacks.
 */
package com.pelrorix.module_network;

import com.pelrorix.module_network.Bean.AvatarPostBean;
import com.pelrorix.module_network.Bean.BaseInfoGetBean;
import com.pelrorix.module_network.Bean.BaseInfoPutBean;
import com.pelrorix.module_network.Bean.DailyDataBean;
import com.pelrorix.module_network.Bean.EnvPostBean;
import com.pelrorix.module_network.Bean.EyeInfoGetBean;
import com.pelrorix.module_network.Bean.EyeInfoPutBean;
import com.pelrorix.module_network.Bean.FwBindInfoPutBean;
import com.pelrorix.module_network.Bean.FwGetBean;
import com.pelrorix.module_network.Bean.GeneticInfoGetBean;
import com.pelrorix.module_network.Bean.GeneticInfoPutBean;
import com.pelrorix.module_network.Bean.GetCodeBean;
import com.pelrorix.module_network.Bean.HomeDataGetBean;
import com.pelrorix.module_network.Bean.LoginBean;
import com.pelrorix.module_network.Bean.OnceDailyGetBean;
import com.pelrorix.module_network.Bean.PasswordPutBean;
import com.pelrorix.module_network.Bean.TrendChartBean;
import com.pelrorix.module_network.Bean.UpdateInfoBean;
import com.pelrorix.module_network.Bean.UserPostBean;
import com.pelrorix.module_network.Dao.BaseInfoPutDao;
import com.pelrorix.module_network.Dao.EnvPostDao;
import com.pelrorix.module_network.Dao.EyeInfoPutDao;
import com.pelrorix.module_network.Dao.FwBindInfoDao;
import com.pelrorix.module_network.Dao.GeneticInfoDao;
import com.pelrorix.module_network.Dao.PasswordPutDao;
import com.pelrorix.module_network.Dao.UserPostDao;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Static entry points for the app's Retrofit requests.
 */
public class NetworkMethods extends RetrofitUtils{
    
    /**
     * Built once, when NetworkMethods is first initialised, from the shared Retrofit instance. A
     * change to the client or base URL in getRetrofit therefore affects every wrapper that uses
     * it.
     */
    protected static final NetService service = getRetrofit().create(NetService.class);

    /**
     * Uses the same base URL as service but the client from OkHttp3Utils.getUpdateClient; only
     * UpdateInfo goes through it.
     */
    private static final NetService updateService = getUpdateRetrofit().create(NetService.class);


    public static void musicGet(String url, Observer<ResponseBody> observer){
        Observable<ResponseBody> observable = service.musicGet(url);
        setSubscribe(observable, observer);
    }

    /**
     * Both values become query parameters of v1/app/updateInfo. Retrofit omits a query parameter
     * whose value is null, so a null type sends only appVersion.
     */
    public static void UpdateInfo(String appVersion, String type, Observer<UpdateInfoBean> observer){
        Observable<UpdateInfoBean> observable = updateService.UpdateInfo(appVersion, type);
        setSubscribe(observable, observer);
    }
    /**
     * type and timestamp are path segments. For example, type "x" and timestamp 1000 give
     * v1/user/{email}/view/trendChart/x/1000, with the token added as a query parameter.
     */
    public static void TrendChartGet(String email, String type, Long timestamp, String token, Observer<TrendChartBean> observer){
        Observable<TrendChartBean> observable = service.TrendChartGet(email, type, timestamp, token);
        setSubscribe(observable, observer);
    }


    /**
     * Keyed only by the device's mac as a query parameter; no email or token is sent.
     */
    public static void FwDataGet(String mac, Observer<FwGetBean> observer){
        Observable<FwGetBean> observable = service.FwDataGet(mac);
        setSubscribe(observable, observer);
    }
    public static void BaseInfoGet(String email, String token, Observer<BaseInfoGetBean> observer){
        Observable<BaseInfoGetBean> observable = service.BaseInfoGet(email, token);
        setSubscribe(observable, observer);
    }

    /**
     * This wrapper takes token before timestamp but passes them to NetService in the order email,
     * timestamp, token. The compiler catches a swap because the types differ. A null timestamp
     * cannot be sent, since Retrofit rejects null path values.
     */
    public static void DailyDataGet(String email, String token, Long timestamp, Observer<DailyDataBean> observer){
        Observable<DailyDataBean> observable = service.DailyDataGet(email, timestamp, token);
        setSubscribe(observable, observer);
    }

    /**
     * Uses the same argument reordering as DailyDataGet, but calls the onceDailyPaper path and
     * parses into OnceDailyGetBean.
     */
    public static void OnceDailyDataGet(String email, String token, Long timestamp, Observer<OnceDailyGetBean> observer){
        Observable<OnceDailyGetBean> observable = service.OnceDailyDataGet(email, timestamp, token);
        setSubscribe(observable, observer);
    }
    public static void geneticInfoGet(String email, String token, Observer<GeneticInfoGetBean> observer){
        Observable<GeneticInfoGetBean> observable = service.geneticInfoGet(email, token);
        setSubscribe(observable, observer);
    }

    /**
     * Gson serialises dao as the JSON body of a PUT to the same path that geneticInfoGet reads.
     */
    public static void geneticInfoPut(String email, String token, GeneticInfoDao dao, Observer<GeneticInfoPutBean> observer){
        Observable<GeneticInfoPutBean> observable = service.geneticInfoPut(email, token, dao);
        setSubscribe(observable, observer);
    }


    /**
     * Sends a PUT of the serialised dao to v1/user/{email}/eyeInfo, the path that eyeInfoGet reads
     * back.
     */
    public static void eyeInfoPut(String email, String token, EyeInfoPutDao dao, Observer<EyeInfoPutBean> observer){
        Observable<EyeInfoPutBean> observable = service.eyeInfoPut(email, token, dao);
        setSubscribe(observable, observer);
    }



    public static void eyeInfoGet(String email, String token, Observer<EyeInfoGetBean> observer){
        Observable<EyeInfoGetBean> observable = service.eyeInfoGet(email, token);
        setSubscribe(observable, observer);
    }

    /**
     * Unlike FwDataGet, this write is keyed by the user's email path and token, not by mac.
     */
    public static void FwBindInfoPut(String email, String token, FwBindInfoDao dao, Observer<FwBindInfoPutBean> observer){
        Observable<FwBindInfoPutBean> observable = service.FwBindInfoPut(email, token, dao);
        setSubscribe(observable, observer);
    }

    /**
     * Unlike DailyDataGet, this wrapper takes timestamp before token, matching the NetService
     * order directly.
     */
    public static void HomeDataGet(String email, Long timestamp, String token, Observer<HomeDataGetBean> observer){
        Observable<HomeDataGetBean> observable = service.HomeDataGet(email, timestamp, token);
        setSubscribe(observable, observer);
    }

    /**
     * Takes the same arguments and bean type as HomeDataGet and differs only in the onceHome path,
     * so one observer type can consume either call.
     */
    public static void HomeP1DataGet(String email, Long timestamp, String token, Observer<HomeDataGetBean> observer){
        Observable<HomeDataGetBean> observable = service.HomeP1DataGet(email, timestamp, token);
        setSubscribe(observable, observer);
    }

    /**
     * The caller builds the multipart part, including its form name and media type. This upload
     * goes through setDataSubscribe rather than setSubscribe.
     */
    public static void AvatarPost(MultipartBody.Part part, Observer<AvatarPostBean> observer){
        Observable<AvatarPostBean> observable = service.AvatarPost(part);
        setDataSubscribe(observable,observer);
    }

    /**
     * Posts dao as JSON to v1/user/{email}/env with the token as a query parameter, scheduled
     * through setDataSubscribe like AvatarPost.
     */
    public static void DataPost(String email,String token,EnvPostDao dao,Observer<EnvPostBean> observer){
        Observable<EnvPostBean> observable=service.DataPost(email, token ,dao);
        setDataSubscribe(observable, observer);
    }

    /**
     * Sends all five values in a GET to v1/user/{email}/token. The email is a path segment, and
     * ROM, OSVersion, OSType and password are query parameters under exactly those names.
     */
    public static void doLogin(String email, String password, String ROM, String OSVersion, String OSType, Observer<LoginBean> observer){
        Observable<LoginBean> observable = service.LoginGet(email, password, ROM, OSVersion, OSType);
        setSubscribe(observable, observer);
    }
    /**
     * The int type fills the {usage} path segment and the email becomes a query parameter, so type
     * 2 with email "a" gives v1/register/authCode/usage/2?email=a.
     */
    public static void CodeGet(String email, int type, Observer<GetCodeBean> observer){
        Observable<GetCodeBean> observable = service.CodeGet(type, email);
        setSubscribe(observable, observer);
    }
    /**
     * No email or token is sent; the whole dao is the JSON body of a POST to v1/user.
     */
    public static void UserPost(UserPostDao dao, Observer<UserPostBean> observer){
        Observable<UserPostBean> observable = service.UserPost(dao);
        setSubscribe(observable, observer);
    }

    public static void BaseInfoPut(String email, String token, BaseInfoPutDao dao, Observer<BaseInfoPutBean> observer){
        Observable<BaseInfoPutBean> observable = service.BaseInfoPut(email, token, dao);
        setSubscribe(observable, observer);
    }


    /**
     * Unlike the other user-scoped writes, this sends no token, only the email path segment and
     * the JSON body built from dao.
     */
    public static void PasswordPut(String email, PasswordPutDao dao, Observer<PasswordPutBean> observer){
        Observable<PasswordPutBean> observable = service.PasswordPut(email, dao);
        setSubscribe(observable, observer);
    }


    // Runs the request in the background and delivers results on the main thread
    public static <T> void setSubscribe(
            Observable<T> observable, Observer<T> observer) {
        // RxJava runs the source on the subscribeOn nearest to it, so the request executes on the
        // io scheduler. The newThread step only moves the outer subscription call. observeOn then
        // delivers onNext, onError and onComplete on the main thread, so observers may touch
        // views.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Works like setSubscribe without the newThread step: the request runs on the io scheduler and
     * results are observed on the main thread.
     */
    public static <T> void setDataSubscribe(

            Observable<T> observable,Observer<T> observer){
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private interface NetService  {
        @GET
        Observable<ResponseBody> musicGet(@Url String audioUrl);


        @GET("v1/app/updateInfo")
        @Headers("Content-Type:application/json")
        Observable<UpdateInfoBean> UpdateInfo(@Query("appVersion")String appVersion, @Query("type")String type);

        @GET("v1/fw")
        @Headers("Content-Type:application/json")
        Observable<FwGetBean> FwDataGet(@Query("mac")String mac);

        @GET("v1/user/{email}/baseInfo")
        @Headers("Content-Type:application/json")
        Observable<BaseInfoGetBean> BaseInfoGet(@Path("email") String email,
                                                @Query("token") String token);

        @GET("v1/user/{email}/view/dailyPaper/{timestamp}")
        @Headers("Content-Type:application/json")
        Observable<DailyDataBean> DailyDataGet(@Path("email") String email, @Path("timestamp") Long timestamp, @Query("token") String token);

        @GET("v1/user/{email}/view/onceDailyPaper/{timestamp}")
        @Headers("Content-Type:application/json")
        Observable<OnceDailyGetBean> OnceDailyDataGet(@Path("email") String email, @Path("timestamp") Long timestamp, @Query("token") String token);

        @GET("v1/user/{email}/view/onceHome/{timestamp}")
        @Headers("Content-Type:application/json")
        Observable<HomeDataGetBean> HomeP1DataGet(@Path("email") String email, @Path("timestamp") Long timestamp,
                                                  @Query("token") String token);
        @GET("v1/user/{email}/view/trendChart/{type}/{timestamp}")
        @Headers("Content-Type:application/json")
        Observable<TrendChartBean> TrendChartGet(@Path("email") String email, @Path("type") String type,
                                              @Path("timestamp") Long timestamp,
                                             @Query("token") String token);
        @GET("v1/user/{email}/view/home/{timestamp}")
        @Headers("Content-Type:application/json")
        Observable<HomeDataGetBean> HomeDataGet(@Path("email") String email, @Path("timestamp") Long timestamp,
                                               @Query("token") String token);

        @GET("v1/user/{email}/geneticInfo")
        @Headers("Content-Type:application/json")
        Observable<GeneticInfoGetBean> geneticInfoGet(@Path("email") String email,
                                                      @Query("token") String token);

        @PUT("v1/user/{email}/geneticInfo")
        @Headers("Content-Type:application/json")
        Observable<GeneticInfoPutBean> geneticInfoPut(@Path("email") String email,
                                                      @Query("token") String token,
                                                      @Body GeneticInfoDao dao);

        @PUT("v1/user/{email}/eyeInfo")
        @Headers("Content-Type:application/json")
        Observable<EyeInfoPutBean> eyeInfoPut(@Path("email") String email,
                                              @Query("token") String token,
                                              @Body EyeInfoPutDao dao);

        @GET("v1/user/{email}/eyeInfo")
        @Headers("Content-Type:application/json")
        Observable<EyeInfoGetBean> eyeInfoGet(@Path("email") String email,
                                              @Query("token") String token);


        @PUT("v1/user/{email}/fwBindInfo")
        @Headers("Content-Type:application/json")
        Observable<FwBindInfoPutBean> FwBindInfoPut(@Path("email") String email,
                                                    @Query("token") String token,
                                                    @Body FwBindInfoDao dao);

        @PUT("v1/user/{email}/baseInfo")
        @Headers("Content-Type:application/json")
        Observable<BaseInfoPutBean> BaseInfoPut(@Path("email") String email,
                                                @Query("token") String token,
                                                @Body BaseInfoPutDao dao);


        @PUT("v1/user/{email}/password")
        @Headers("Content-Type:application/json")
        Observable<PasswordPutBean>PasswordPut(@Path("email") String email,
                                               @Body PasswordPutDao dao);

        @GET("v1/user/{email}/token")
        @Headers("Content-Type:application/json")
        Observable<LoginBean> LoginGet(@Path("email") String email, @Query("password") String password,
                                       @Query("ROM") String ROM, @Query("OSVersion") String OSVersion,
                                       @Query("OSType") String OSType);

        /**
         * usage is an int, converted to its decimal text for the path segment.
         */
        @GET("v1/register/authCode/usage/{usage}")
        @Headers("Content-Type:application/json")
        Observable<GetCodeBean> CodeGet(@Path("usage") int usage, @Query("email") String email);

        @POST("v1/user")
        @Headers("Content-Type:application/json")
        Observable<UserPostBean> UserPost(@Body UserPostDao userPostDao);


        @POST("v1/user/{email}/env")
        @Headers("Content-Type:application/json")
        Observable<EnvPostBean> DataPost(@Path("email") String email,
                                         @Query("token")String token,
                                         @Body EnvPostDao dao);

        @Multipart
        @POST("v1/file/avatar")

        Observable<AvatarPostBean> AvatarPost(@Part MultipartBody.Part file);
    }
}
