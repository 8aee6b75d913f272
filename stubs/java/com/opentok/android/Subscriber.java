// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// Subscriber to a received stream.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
