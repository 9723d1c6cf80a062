package com.braralor.voiceutils;

/**
 * Events of one listening session of unnamed.VoiceRecognizer, delivered on the main thread.
 */
public interface VoiceResultListener {
    void onBeginSpeech();

    /** volume is 0..100. */
    void onVolumeChange(int volume);

    void onEndSpeech();

    void onResult(String resultData);

    /** Nothing was said, or nothing was understood. */
    void onNotSpeech();

    void onError(String text, int errorCode);

    void onFinish(String text);
}
