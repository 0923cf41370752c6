package com.wellaren.puzzlekids;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one short sound effect at a time, and only while the sound setting (GameConfig.soundEnabled)
 * is on. A new effect cuts the one still playing.
 */
public class SoundPlayer {

    private final Context context;
    private MediaPlayer player;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void playSound(int res) {
        play(res);
    }

    /**
     * MediaPlayer.create gives null when the sound can't be opened; the effect is then skipped.
     */
    public void play(int res) {
        if (!GameConfig.soundEnabled) {
            return;
        }
        release();
        try {
            player = MediaPlayer.create(context, res);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        if (player == mp) {
                            player = null;
                        }
                    }
                });
                player.start();
            }
        } catch (Exception ignored) {
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
