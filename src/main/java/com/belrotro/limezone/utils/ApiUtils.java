/*
 * Builds one Retrofit client with a Gson converter the first time a service is asked for, then
 * keeps it in a static field. Each getter asks that same client for a new proxy of one service
 * interface. Callers therefore share the converter and callback executor but get separate proxy
 * objects.
 */
package com.belrotro.limezone.utils;

import android.os.Handler;
import android.os.Looper;

import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.services.AdFinishedService;
import com.belrotro.limezone.services.GetUserHotspotService;
import com.belrotro.limezone.services.LoginService;
import com.belrotro.limezone.services.LogoutService;
import com.belrotro.limezone.services.RegisterService;
import com.belrotro.limezone.services.StatusService;
import com.belrotro.limezone.services.VerifyService;
import com.belrotro.limezone.services.VersionCheckService;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every service call passes its full URL, so the base URL only has to be a valid one. Callbacks
 * run on the main thread, since they show dialogs and start activities.
 */
public class ApiUtils {
    /**
     * Stays null until the first getClient call. After that it is reused for the life of the
     * process.
     */
    private static Retrofit retrofit;

    private static Retrofit getClient() {
        if (retrofit == null) {
            // The handler is bound to the main looper. In Robolectric tests, a reply therefore
            // reaches its callback only when the test idles that looper, which is why the tests'
            // await helper loops over idle calls.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.URL_LIMEZONE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each finished call's callback runnable is queued here instead of
                            // running on Retrofit's network thread.
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * A new proxy comes back on every call. Holding it or asking again gives the same behaviour,
     * because all proxies share the one client.
     */
    public static LoginService getLoginService() {
        return getClient().create(LoginService.class);
    }

    public static StatusService getStatusService() {
        return getClient().create(StatusService.class);
    }

    public static LogoutService getLogoutService() {
        return getClient().create(LogoutService.class);
    }

    public static RegisterService getRegisterService() {
        return getClient().create(RegisterService.class);
    }

    public static VerifyService verifyService() {
        return getClient().create(VerifyService.class);
    }

    public static GetUserHotspotService getUserHotspotService() {
        return getClient().create(GetUserHotspotService.class);
    }

    public static VersionCheckService getVersionCheckService() {
        return getClient().create(VersionCheckService.class);
    }

    public static AdFinishedService getAdFinishedService() {
        return getClient().create(AdFinishedService.class);
    }
}
