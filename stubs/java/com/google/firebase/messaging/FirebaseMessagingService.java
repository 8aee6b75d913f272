// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessagingService), holding
// only what the app calls. A plain Service: a push is handed to it by calling
// onMessageReceived(RemoteMessage) on the service instance.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
