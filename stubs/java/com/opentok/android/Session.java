// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// There is no video service here: every Session connected to the same session id in this process
// is one meeting, so a doctor's and a patient's call screens in one process reach each other.
// Callbacks are posted on the main Looper, as the SDK delivers them. No video or sound.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    /** Connected sessions of this process, by session id. */
    private static final Map<String, List<Session>> connectedSessions = new HashMap<>();

    private final String sessionId;
    final Connection connection = new Connection();
    /** Publishers published through this session and not yet unpublished. */
    private final List<PublisherKit> publishers = new ArrayList<>();
    /** Streams of those publishers that the others can see (set on the main Looper). */
    final List<Stream> streams = new ArrayList<>();
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    /** connect() was called and disconnect() not yet. */
    private boolean open;
    /** The connection completed and this session is in connectedSessions. */
    private boolean connected;

    /**
     * The context and API key are ignored, and connect() ignores its token; the OpenTok SDK uses
     * the key and token to connect to its service, while this stub only joins sessions of the same
     * id in this process.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void connect(String token) {
        if ( open )
            return;
        open = true;
        post(new Runnable() {
            @Override
            public void run() {
                if ( ! open || connected )
                    return;
                List<Session> others = new ArrayList<>(sessionsOf(sessionId));
                sessionsOf(sessionId).add(Session.this);
                connected = true;
                if ( sessionListener != null )
                    sessionListener.onConnected(Session.this);
                for ( Session other : others ) {
                    if ( ! other.connected )
                        continue;
                    if ( other.connectionListener != null )
                        other.connectionListener.onConnectionCreated(other, connection);
                    if ( open && connectionListener != null )
                        connectionListener.onConnectionCreated(Session.this, other.connection);
                }
                // Streams the others published before this session connected
                for ( Session other : others ) {
                    for ( Stream stream : new ArrayList<>(other.streams) ) {
                        if ( open && other.streams.contains(stream) && sessionListener != null )
                            sessionListener.onStreamReceived(Session.this, stream);
                    }
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        if ( ! connected ) {
            reportError(OpentokError.Domain.SessionErrorDomain, OpentokError.ErrorCode.SessionNotConnected);
            return;
        }
        if ( publisher.stream != null )
            return;
        final Stream stream = new Stream(this, publisher);
        publisher.session = this;
        publisher.stream = stream;
        publishers.add(publisher);
        post(new Runnable() {
            @Override
            public void run() {
                if ( publisher.stream != stream )
                    return;
                streams.add(stream);
                if ( publisher.publisherListener != null )
                    publisher.publisherListener.onStreamCreated(publisher, stream);
                for ( Session other : new ArrayList<>(sessionsOf(sessionId)) ) {
                    if ( other != Session.this && other.connected && other.sessionListener != null )
                        other.sessionListener.onStreamReceived(other, stream);
                }
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        if ( publisher == null || publisher.session != this || publisher.stream == null )
            return;
        final Stream stream = publisher.stream;
        publisher.stream = null;
        publishers.remove(publisher);
        post(new Runnable() {
            @Override
            public void run() {
                if ( ! streams.remove(stream) )
                    return;
                if ( publisher.publisherListener != null )
                    publisher.publisherListener.onStreamDestroyed(publisher, stream);
                for ( Session other : new ArrayList<>(sessionsOf(sessionId)) ) {
                    if ( other != Session.this && other.sessionListener != null )
                        other.sessionListener.onStreamDropped(other, stream);
                }
            }
        });
    }

    public void subscribe(final SubscriberKit subscriber) {
        if ( ! connected ) {
            reportError(OpentokError.Domain.SessionErrorDomain, OpentokError.ErrorCode.SessionNotConnected);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                final Stream stream = subscriber.stream;
                if ( subscriber.destroyed || stream.subscribers.contains(subscriber) )
                    return;
                if ( ! connected || ! stream.session.streams.contains(stream) ) {
                    if ( subscriber.subscriberListener != null )
                        subscriber.subscriberListener.onError(subscriber, new OpentokError(
                                OpentokError.Domain.SubscriberErrorDomain, OpentokError.ErrorCode.StreamUnavailable));
                    return;
                }
                stream.subscribers.add(subscriber);
                if ( subscriber.subscriberListener != null )
                    subscriber.subscriberListener.onConnected(subscriber);
                if ( subscriber.videoListener != null && ! subscriber.destroyed ) {
                    if ( stream.publisher.publishVideo )
                        subscriber.videoListener.onVideoDataReceived(subscriber);
                    else
                        subscriber.videoListener.onVideoDisabled(subscriber, PublisherKit.VIDEO_REASON);
                }
            }
        });
    }

    /**
     * No call screen listens for signals (neither registers a signal listener), so a signal has
     * no receiver here and nothing is delivered.
     */
    public void sendSignal(String type, String data, Connection connection) {
    }

    public void disconnect() {
        if ( ! open )
            return;
        open = false;
        for ( PublisherKit publisher : new ArrayList<>(publishers) )
            unpublish(publisher);
        final boolean wasConnected = connected;
        connected = false;
        sessionsOf(sessionId).remove(this);
        post(new Runnable() {
            @Override
            public void run() {
                // The drops posted by unpublish above run before this.
                if ( ! wasConnected )
                    return;
                for ( Session other : new ArrayList<>(sessionsOf(sessionId)) ) {
                    if ( other.connectionListener != null )
                        other.connectionListener.onConnectionDestroyed(other, connection);
                }
                if ( sessionListener != null )
                    sessionListener.onDisconnected(Session.this);
            }
        });
    }

    private void reportError(OpentokError.Domain domain, OpentokError.ErrorCode code) {
        final OpentokError error = new OpentokError(domain, code);
        post(new Runnable() {
            @Override
            public void run() {
                if ( sessionListener != null )
                    sessionListener.onError(Session.this, error);
            }
        });
    }

    private static List<Session> sessionsOf(String sessionId) {
        List<Session> sessions = connectedSessions.get(sessionId);
        if ( sessions == null ) {
            sessions = new ArrayList<>();
            connectedSessions.put(sessionId, sessions);
        }
        return sessions;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
