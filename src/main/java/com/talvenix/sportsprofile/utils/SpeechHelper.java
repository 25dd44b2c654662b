/*
 * Wraps one shared TextToSpeech engine and its audio focus in static state. init shuts down any
 * previous engine and then starts a new one; its asynchronous onInit sets the language and marks
 * the helper ready. speak and speakDelayed produce no speech until then. While an utterance plays,
 * the listener holds transient audio focus and gives it up when speech ends or fails. shutdown
 * stops the engine and clears the engine, the ready flag and the audio manager.
 */
package com.talvenix.sportsprofile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import app.sports.core.RandomHelper;
import com.talvenix.weightlost.R;

public class SpeechHelper {
    private static TextToSpeech tts;
    private static AudioManager audioManager;
    /**
     * Set only after setLanguage accepts the locale, and reset by shutdown; speak checks it along
     * with tts.
     */
    private static boolean ready;

    /**
     * A Handler made with no Looper argument binds to the thread that first loads this class,
     * which must have a Looper; delayed speech runs on that thread.
     */
    private static Handler handler = new Handler();

    private static void abandonAudioFocus() {
        try {
            if(audioManager != null)
                audioManager.abandonAudioFocus(null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void init(Activity activity, final String language) {
        if(activity == null)
            return;

        // Releasing the old engine first keeps at most one engine alive, even when speech is now
        // disabled and the method returns next.
        shutdown();

        if(!RandomHelper.isSpeechEnabled())
            return;

        Context context = activity.getApplicationContext();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The constructor returns at once and onInit runs later, so the tts field is already
        // assigned when onInit reads it.
        tts = new TextToSpeech(
                context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if(status == TextToSpeech.SUCCESS) {
                            Locale locale = toLocale(language);
                            int result = tts.setLanguage(locale);
                            // Non-negative results mean the language, possibly with its country or
                            // variant, is available; the two failures checked below are negative.
                            if(result >= 0) {
                                SpeechHelper.ready = true;
                                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {
                                        requestAudioFocus();
                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        abandonAudioFocus();
                                    }

                                    @Override
                                    public void onError(String utteranceId) {
                                        abandonAudioFocus();
                                    }
                                });
                            } else if(result == TextToSpeech.LANG_NOT_SUPPORTED
                                    || result == TextToSpeech.LANG_MISSING_DATA) {
                                // Reached for missing voice data or an unsupported language. An
                                // init failure or any other negative result leaves ready false, so
                                // speak stays silent.
                                showInstallDialog(activity, locale);
                            }
                        }
                    }
                }
        );
    }

    public static void shutdown() {
        if(tts != null) {
            try {
                if(tts.isSpeaking())
                    tts.stop();
                tts.shutdown();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        tts = null;
        ready = false;

        if(audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }

    private static Locale toLocale(String language) {
        try {
            // "en" is pinned to Locale.US, and other tags go through forLanguageTag; an exception
            // falls back to Locale.US too.
            if("en".equals(language))
                return Locale.US;
            return Locale.forLanguageTag(language);
        } catch(Exception ex) {
            ex.printStackTrace();
            return Locale.US;
        }
    }

    private static void showInstallDialog(final Activity activity, Locale locale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tts_not_supported_title);
        // The locale is shown as display language and display country joined by a hyphen, e.g.
        // "English-United States" for Locale.US in an English UI.
        builder.setMessage(activity.getString(R.string.tts_not_supported_text, locale.getDisplayLanguage() + "-" + locale.getDisplayCountry()));
        builder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // This action string is the value of TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                // which opens the engine's voice data installer.
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private static void requestAudioFocus() {
        try {
            if(audioManager != null)
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void speak(String text) {
        if(tts != null && ready) {
            try {
                Bundle params = new Bundle();
                params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "RUN");
                // QUEUE_FLUSH drops anything still queued or playing, so the newest text always
                // wins; every utterance shares the id "RUN".
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "RUN");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void speakDelayed(final String text, long millis) {
        // shutdown does not remove the posted runnable. When it fires, speak checks tts and ready
        // again, so it stays silent if the engine is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speak(text);
            }
        }, millis);
    }
}
