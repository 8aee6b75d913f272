// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// The remote side of a call: Session.subscribe connects it to a received stream. Its view is a
// plain View (no picture).
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError opentokError);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    final Stream stream;
    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    SubscriberListener subscriberListener;
    VideoListener videoListener;
    boolean destroyed;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
    }

    public void setSubscriberListener(SubscriberListener listener) {
        subscriberListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    /** Leaves the stream; a subscriber that was connected to it reports onDisconnected. */
    public void destroy() {
        if ( destroyed )
            return;
        destroyed = true;
        if ( ! stream.subscribers.remove(this) )
            return;
        Session.post(new Runnable() {
            @Override
            public void run() {
                if ( subscriberListener != null )
                    subscriberListener.onDisconnected(SubscriberKit.this);
            }
        });
    }
}
