package com.torvarel.api;

import android.os.Handler;
import android.os.Looper;

import com.torvarel.R;
import com.torvarel.managers.app.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services over one Retrofit instance with the Gson converter. The backend base
 * URL is the string resource base_url; every service path is relative to it. Callbacks are posted
 * to the main thread, so callers may touch views from onResponse and onFailure.
 */
public class RestClient {

    private static Retrofit retrofit;
    private static LoginApiService loginApiService;
    private static PatientBaseApiService patientBaseApiService;
    private static DoctorBaseApiService doctorBaseApiService;

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.base_url))
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    public static synchronized LoginApiService getLoginApiServiceInstance() {
        if (loginApiService == null) {
            loginApiService = getRetrofit().create(LoginApiService.class);
        }
        return loginApiService;
    }

    public static synchronized PatientBaseApiService getPatientBaseApiServiceInstance() {
        if (patientBaseApiService == null) {
            patientBaseApiService = getRetrofit().create(PatientBaseApiService.class);
        }
        return patientBaseApiService;
    }

    public static synchronized DoctorBaseApiService getDoctorBaseApiServiceInstance() {
        if (doctorBaseApiService == null) {
            doctorBaseApiService = getRetrofit().create(DoctorBaseApiService.class);
        }
        return doctorBaseApiService;
    }
}
