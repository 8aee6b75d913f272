// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// A stream published through a Session; the other sessions of the same session id receive it.
package com.opentok.android;

import java.util.ArrayList;
import java.util.List;

public class Stream {

    final Session session;
    final PublisherKit publisher;
    /** Subscribers connected to this stream (told when its video is switched off or on). */
    final List<SubscriberKit> subscribers = new ArrayList<>();

    Stream(Session session, PublisherKit publisher) {
        this.session = session;
        this.publisher = publisher;
    }

    public Connection getConnection() {
        return session.connection;
    }
}
