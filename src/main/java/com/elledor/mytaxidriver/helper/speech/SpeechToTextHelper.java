/*
 * Wraps Android's SpeechRecognizer so that one UI handler receives readiness, audio level,
 * end-of-speech and recognized-text callbacks. prepareSpeechListener must run before
 * startListening. It creates the recognizer once, builds a free-form, default-locale intent that
 * asks for partial results, and attaches the RecognitionListener 500 ms later on the handler.
 * startListening and stopListening then drive the recognizer. A shared listening flag is set when
 * the recognizer reports readiness and cleared on every result or stop. The UI handler can be
 * swapped at runtime; an active session is ended on the old handler first.
 */
package com.elledor.mytaxidriver.helper.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class SpeechToTextHelper {

  public static final Integer RecordAudioRequestCode = 1;

  private SpeechRecognizer speechRecognizer = null;
  /**
   * True from onReadyForSpeech until the next result, partial result or stopListening call;
   * onError and onEndOfSpeech leave it unchanged.
   */
  private boolean speechRecognizerIsListening = false;

  /**
   * The no-argument Handler binds to the looper of the constructing thread, so the helper must be
   * built on a thread that has a Looper.
   */
  private final Handler handler = new Handler();

  private ISpeechToTextUIHandler iSpeechToTextUIHandler = null;
  private Intent speechRecognizerIntent;

  /***********************
   * Init
   ***********************/
  public SpeechToTextHelper(ISpeechToTextUIHandler listener) {
    super();
    this.iSpeechToTextUIHandler = listener;
  }


  /***********************
   * Handler Management
   ***********************/
  public void setSpeechToTextUIHandler(ISpeechToTextUIHandler listener) {
    // Acts only when a different handler replaces an existing one. If a session is active, the old
    // handler gets onEndOfSpeech before the recognizer stops, so the old UI can stop updating.
    if (this.iSpeechToTextUIHandler != null && this.iSpeechToTextUIHandler != listener) {
      if (isSpeechRecognizerListening("setHandler")) {
        this.iSpeechToTextUIHandler.onEndOfSpeech();
        this.stopListening();
      }

    }
    this.iSpeechToTextUIHandler = listener;
  }

  /***********************
   * Handle listening
   ***********************/
  public boolean isSpeechRecognizerListening(String from) {
    Timber.d("is " + this.speechRecognizerIsListening + " " + from);
    return this.speechRecognizerIsListening;
  }

  public void setSpeechRecognizerIsListening(boolean val, String from) {
    Timber.d("set " + val + " " + from);
    this.speechRecognizerIsListening = val;
  }

  /***********************
   * Setup Listeners
   ***********************/

  public void prepareSpeechListener(Context ctx) {

    // An existing recognizer is reused, so later calls only rebuild the intent and register a new
    // listener.
    if (speechRecognizer == null) {
      speechRecognizer = SpeechRecognizer.createSpeechRecognizer(ctx);
    }

    speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

    // Setup Listeners
    handler.postDelayed(() -> {

      speechRecognizer.setRecognitionListener(new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle bundle) {
          setSpeechRecognizerIsListening(true, "onReadyForSpeech");
          iSpeechToTextUIHandler.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float v) {
          iSpeechToTextUIHandler.onRmsChanged(v);
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
        }

        @Override
        public void onEndOfSpeech() {
          iSpeechToTextUIHandler.onEndOfSpeech();
        }

        // An error reaches the UI only as end of speech; the error code is dropped and the
        // listening flag is not cleared here.
        @Override
        public void onError(int i) {
          iSpeechToTextUIHandler.onEndOfSpeech();
        }

        @Override
        public void onResults(Bundle bundle) {
          handleSpeechResults(bundle);
        }

        @Override
        public void onPartialResults(Bundle bundle) {
          // Partial and final results take the same path, so onVoiceInputResult also receives
          // partial text, and the first partial result already clears the listening flag.
          handleSpeechResults(bundle);
        }

        @Override
        public void onEvent(int i, Bundle bundle) {
        }
      });
    }, 500);
  }

  /**
   * Clears the flag before reading, then forwards only the first candidate; a missing or empty
   * list clears the flag without notifying the UI.
   */
  private void handleSpeechResults(Bundle bundle) {
    setSpeechRecognizerIsListening(false, "handleSpeechResults");
    ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

    String text = "";
    if (matches != null && matches.size() > 0) {
      text = matches.get(0);
      iSpeechToTextUIHandler.onVoiceInputResult(text);
    }
  }


  /***********************
   * Handle Listener
   ***********************/

  public void startListening() {
    // speechRecognizer is null until prepareSpeechListener has run.
    speechRecognizer.startListening(speechRecognizerIntent);
  }

  public void stopListening() {
    // The flag is cleared before the recognizer is asked to stop, so isSpeechRecognizerListening
    // reports false at once.
    setSpeechRecognizerIsListening(false, "stopListening");
    speechRecognizer.stopListening();
  }

  /***********************
   * UI Helper
   ***********************/
  public interface ISpeechToTextUIHandler {
    void onReadyForSpeech();  // Can start updating

    void onVoiceInputResult(String text);

    void onRmsChanged(float val);

    void onEndOfSpeech();  // Can stop updating

    void onPartialResults(String text);

    void onNotStarted();
  }
}
