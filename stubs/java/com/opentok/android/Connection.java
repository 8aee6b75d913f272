// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// One client's connection to a session; the app only passes it on (Session.sendSignal).
package com.opentok.android;

public class Connection {

    Connection() {
    }
}
