/*
 * Holds two lazily built Retrofit instances that share the base URL, Gson converter and RxJava2
 * call adapter but use different OkHttp clients from OkHttp3Utils. Each getter builds its instance
 * on the first call and returns the same object afterwards.
 */
package com.pelrorix.module_network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitUtils {

    private static Retrofit mRetrofit;
    private static OkHttpClient mOkHttpClient;

    private static Retrofit updateRetrofit;
    private static OkHttpClient updateClient;

    /**
     * The getters append "/" because Retrofit needs a base URL ending in a slash. With it, a
     * relative path like v1/fw resolves under the pro_i18n segment instead of replacing that
     * segment.
     */
    public static final String API_SERVER = "http://www.app-server.example:8080/pro_i18n";


    // Lazily builds the shared Retrofit instance
    static Retrofit getRetrofit()
    {
        if(mRetrofit==null){
            if(mOkHttpClient==null)
            {
                mOkHttpClient= OkHttp3Utils.INSTANCE.getOkHttpClient();
            }
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(API_SERVER+"/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(mOkHttpClient).build();}
        return mRetrofit;
    }

    static Retrofit getUpdateRetrofit()
    {
        if(updateRetrofit==null){
            if(updateClient==null)
            {
                updateClient= OkHttp3Utils.INSTANCE.getUpdateClient();
            }
            updateRetrofit = new Retrofit.Builder()
                    .baseUrl(API_SERVER+"/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(updateClient).build();}
        return updateRetrofit;
    }



}
