/*
 * Wraps one looping MediaPlayer for background music: load creates it, play starts it only when
 * GameConfig.musicEnabled is set and it is not already playing, pause stops it while keeping its
 * position, and release frees it.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.wellaren.puzzlekids.GameConfig;

public class MusicPlayer {

    private MediaPlayer player;

    public void release() {
        if (this.player != null) {
            this.player.release();
        }
    }

    /**
     * Creates a looping music player. Any exception during creation is swallowed, so the other
     * methods check the player for null.
     */
    public void load(final Context context, final int res) {
        try {
            player = MediaPlayer.create(context, res);
            player.setLooping(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (final Exception ignored)

        {
        }
    }

    public void pause() {
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }

    public void play() {
        if (this.player != null && !this.player.isPlaying()) {
            // The setting is checked on each play call, so turning music off only keeps it from
            // starting again.
            if (GameConfig.musicEnabled) {
                this.player.start();
            }
        }
    }

}
