// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// No sound is played; setting the output mode changes nothing.
package com.opentok.android;

public class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    BaseAudioDevice() {
    }

    public boolean setOutputMode(OutputMode outputMode) {
        return true;
    }
}
