// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// No sound is played; the device only keeps the output mode it is set to.
package com.opentok.android;

public class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private OutputMode outputMode = OutputMode.SpeakerPhone;

    BaseAudioDevice() {
    }

    public boolean setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }
}
