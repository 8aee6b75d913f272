// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// The local side of a call: Session.publish makes its stream, which the other sessions of the
// same session id receive. Its view is a plain View (no camera picture).
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError opentokError);
    }

    /** Reason given to subscribers when the publisher switches its video off or on. */
    static final String VIDEO_REASON = "publishVideo";

    private final View view;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    PublisherListener publisherListener;
    /** Session it is published through, and its stream while published. */
    Session session;
    Stream stream;
    boolean publishVideo = true;
    private boolean publishAudio = true;
    private String name;

    protected PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return view;
    }

    /** Tells the subscribers of its stream that the video went off or came back. */
    public void setPublishVideo(boolean publishVideo) {
        if ( this.publishVideo == publishVideo )
            return;
        this.publishVideo = publishVideo;
        if ( stream == null )
            return;
        final Stream currentStream = stream;
        final boolean on = publishVideo;
        Session.post(new Runnable() {
            @Override
            public void run() {
                for ( SubscriberKit subscriber : new ArrayList<>(currentStream.subscribers) ) {
                    if ( subscriber.videoListener == null || subscriber.destroyed )
                        continue;
                    if ( on )
                        subscriber.videoListener.onVideoEnabled(subscriber, VIDEO_REASON);
                    else
                        subscriber.videoListener.onVideoDisabled(subscriber, VIDEO_REASON);
                }
            }
        });
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /** Unpublishes it if it is still published. */
    public void destroy() {
        if ( session != null )
            session.unpublish(this);
    }
}
