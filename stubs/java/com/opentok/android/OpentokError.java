// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// The errors this stand-in reports: using a session that is not connected, or subscribing to a
// stream that is gone.
package com.opentok.android;

public class OpentokError {

    public enum Domain {
        SessionErrorDomain,
        SubscriberErrorDomain
    }

    public enum ErrorCode {
        SessionNotConnected,
        StreamUnavailable
    }

    private final Domain errorDomain;
    private final ErrorCode errorCode;

    OpentokError(Domain errorDomain, ErrorCode errorCode) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
