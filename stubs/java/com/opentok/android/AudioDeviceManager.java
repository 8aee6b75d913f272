// Stand-in for the OpenTok Android SDK (com.opentok.android), holding only what the app calls.
// One audio device for the whole process.
package com.opentok.android;

public class AudioDeviceManager {

    private static final BaseAudioDevice audioDevice = new BaseAudioDevice();

    public static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }
}
