package com.torvarel.service.app;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvarel.managers.app.LoginManager;
import com.torvarel.utils.Constants;

/**
 * Started by the login alarm when the session expires. It logs the user out locally and sends
 * the local "logout" broadcast, which the home screen shows as session expired.
 */
public class LogoutService extends IntentService {

    public LogoutService() {
        super(LogoutService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoginManager.getInstance(this).logoutUser(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.LOGOUT));
    }
}
