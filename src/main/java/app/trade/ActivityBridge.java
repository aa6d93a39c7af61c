/*
 * Plays two short tones through one ToneGenerator on the notification stream at full volume. After
 * destroy releases the generator, both play calls do nothing.
 */
package app.trade;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short notice sounds of a screen: a finished trade and a new order waiting for confirmation.
 */
public class ActivityBridge {
    private ToneGenerator toneGenerator;

    public ActivityBridge(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public void playTradeSuccessSound() {
        play(ToneGenerator.TONE_PROP_ACK);
    }

    public void playNewUnconfirmOrderSound() {
        play(ToneGenerator.TONE_PROP_BEEP2);
    }

    private void play(int tone) {
        if (toneGenerator != null) {
            // Each tone lasts 300 ms.
            toneGenerator.startTone(tone, 300);
        }
    }

    public void destroy() {
        if (toneGenerator != null) {
            // Frees the generator; nulling it turns later plays and a second destroy into no-ops.
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
