package com.velletix.idverification.facecheck.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Speaks the liveness screen's tips: one raw sound at a time, none while the sound is closed.
 */
public class MediaUtils {

    private final Context context;
    private MediaPlayer player;
    private String playingTip;
    private boolean soundOpen = true;

    public MediaUtils(Context context) {
        this.context = context;
    }

    /**
     * Plays the tip's sound in place of the one playing; a tip that is still being spoken is not
     * started again.
     *
     * @param soundId raw resource of the sound
     * @param tip     the tip the sound speaks
     */
    public void startMedia(int soundId, String tip) {
        if (!soundOpen) {
            return;
        }
        if (player != null && tip.equals(playingTip) && player.isPlaying()) {
            return;
        }
        stopMedia();
        player = MediaPlayer.create(context, soundId);
        if (player != null) {
            playingTip = tip;
            player.start();
        }
    }

    public void stopMedia() {
        if (player != null) {
            player.release();
            player = null;
            playingTip = null;
        }
    }

    /**
     * Mutes the tips, silencing the one playing.
     */
    public void closeSound() {
        soundOpen = false;
        stopMedia();
    }

    public void openSound() {
        soundOpen = true;
    }
}
