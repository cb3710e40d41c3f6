/*
 * Sends the SDK's six POST requests to the game server. Each public method builds a Retrofit
 * service against AppState.serverUrl, whose RxJava2 adapter subscribes the call on the io
 * scheduler. It hands the observable to subscribe, which moves results to the main thread before
 * the caller's Observer sees them. Observers receive the raw ResponseBody.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.wygamesdk.config.AppState;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Posts the SDK's requests to the game server at AppState.serverUrl. Requests run on the io
 * scheduler; results arrive on the main thread.
 */
public class RetrofitUtils {
    private static RetrofitUtils sInstance;
    /**
     * One OkHttpClient is shared by every service built here.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Runs each task by posting it to the main looper, so observers run on the UI thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    interface WyService {
        /**
         * The paths are relative, so Retrofit joins them to the base URL, which must end in "/".
         */
        @POST("sdk/init")
        Observable<ResponseBody> init(@Body RequestBody body);

        /**
         * scene goes into the query string; Retrofit leaves a null scene out.
         */
        @POST("sdk/login")
        Observable<ResponseBody> login(@Body RequestBody body, @Query("scene") String scene);

        @POST("sdk/role")
        Observable<ResponseBody> sendRoleInfo(@Body RequestBody body);

        @POST("sdk/order/create")
        Observable<ResponseBody> createOrder(@Body RequestBody body);

        @POST("sdk/order/check")
        Observable<ResponseBody> checkOrderState(@Body RequestBody body);

        @POST("sdk/event")
        Observable<ResponseBody> reportEvent(@Body RequestBody body);
    }

    public static synchronized RetrofitUtils getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitUtils();
        }
        return sInstance;
    }

    private WyService service() {
        // A new service is built per request, so a change to AppState.serverUrl applies to the
        // next call.
        return new Retrofit.Builder().baseUrl(AppState.serverUrl).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build().create(WyService.class);
    }

    private void subscribe(Observable<ResponseBody> observable, Observer<ResponseBody> observer) {
        // observeOn only moves delivery to the main thread; the request itself still runs on io.
        observable.observeOn(MAIN_THREAD).subscribe(observer);
    }

    public void init(RequestBody body, Observer<ResponseBody> observer) {
        subscribe(service().init(body), observer);
    }

    public void login(RequestBody body, String scene, Observer<ResponseBody> observer) {
        subscribe(service().login(body, scene), observer);
    }

    public void sendRoleInfo(RequestBody body, Observer<ResponseBody> observer) {
        subscribe(service().sendRoleInfo(body), observer);
    }

    public void createOrder(RequestBody body, Observer<ResponseBody> observer) {
        subscribe(service().createOrder(body), observer);
    }

    public void checkOrderState(RequestBody body, Observer<ResponseBody> observer) {
        subscribe(service().checkOrderState(body), observer);
    }

    public void reportEvent(RequestBody body, Observer<ResponseBody> observer) {
        subscribe(service().reportEvent(body), observer);
    }
}
