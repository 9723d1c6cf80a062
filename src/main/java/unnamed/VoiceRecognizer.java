/*
 * A process-wide singleton that creates one SpeechRecognizer lazily and turns its
 * RecognitionListener callbacks into VoiceResultListener calls. startListening creates the
 * recognizer on demand through init, builds a free-form recognition intent and starts it. The
 * platform then reports begin, volume, end and finally results or an error, and each is forwarded
 * only while a listener is set. release destroys the recognizer and drops the listener, so a later
 * startListening builds a new recognizer and the listener must be set again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.braralor.voiceutils.VoiceResultListener;

import java.util.ArrayList;

/**
 * Speech input over the platform SpeechRecognizer. Call it on the main thread; the listener is
 * called back there too. Messages are in Chinese like the voice page, which only Chinese locales
 * show.
 */
public class VoiceRecognizer implements RecognitionListener {
    private static final VoiceRecognizer INSTANCE = new VoiceRecognizer();
    private SpeechRecognizer mRecognizer;
    private VoiceResultListener mListener;

    public static VoiceRecognizer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The recognizer is built from the application context so it does not hold an activity;
        // when recognition is unavailable mRecognizer stays null and a later call retries.
        if (mRecognizer == null && SpeechRecognizer.isRecognitionAvailable(context)) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(context.getApplicationContext());
            mRecognizer.setRecognitionListener(this);
        }
    }

    public void setVoiceResultListener(VoiceResultListener listener) {
        mListener = listener;
    }

    public void startListening(Context context) {
        init(context);
        // Unavailable recognition is reported to the listener as a client error instead of
        // throwing.
        if (mRecognizer == null) {
            if (mListener != null) {
                mListener.onError("语音识别不可用", SpeechRecognizer.ERROR_CLIENT);
            }
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        mRecognizer.startListening(intent);
    }

    public void release() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
        mListener = null;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        if (mListener != null) {
            mListener.onBeginSpeech();
        }
    }

    /** rmsdB runs from about -2 to 10; it is reported as 0..100. */
    @Override
    public void onRmsChanged(float rmsdB) {
        if (mListener != null) {
            // Worked: rmsdB 4 gives (4+2)*100/12 = 50; -5 gives -25, clamped to 0; 12 gives 116,
            // clamped to 100.
            mListener.onVolumeChange(Math.max(0, Math.min(100, (int) ((rmsdB + 2) * 100 / 12))));
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (mListener != null) {
            mListener.onEndSpeech();
        }
    }

    @Override
    public void onError(int error) {
        if (mListener == null) {
            return;
        }
        // Silence and unmatched speech are not failures here: they go to onNotSpeech, the same as
        // an empty result.
        if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH) {
            mListener.onNotSpeech();
        } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            mListener.onError("没有录音权限", error);
        } else if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            mListener.onError("网络错误", error);
        } else {
            // Any other code is shown with its number in the message and is also passed on as the
            // error code.
            mListener.onError("语音识别失败 (" + error + ")", error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (mListener == null) {
            return;
        }
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            mListener.onNotSpeech();
        } else {
            // Only the first candidate is passed on, the one the platform ranks as most likely.
            mListener.onResult(texts.get(0));
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
