// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// The camera publisher; there is no camera here, so switching cameras changes nothing.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context) {
        super(context);
    }

    public void cycleCamera() {
    }
}
