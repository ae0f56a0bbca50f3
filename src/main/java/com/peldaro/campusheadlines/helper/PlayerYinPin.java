/*
 * Wraps one MediaPlayer for streaming audio: it prepares asynchronously and starts only once
 * prepared, and only if playback is still wanted. playUrl, pause and onPrepared share the prepared
 * and play flags. play records the latest request, so a pause during preparation stops onPrepared
 * from starting. Buffering progress is mirrored to the SeekBar's secondary progress. stop releases
 * the player and sets the field to null, so the other methods must not be called after it.
 */
package com.peldaro.campusheadlines.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

/**
 * 音频播放器
 */
public class PlayerYinPin implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private String url;// 当前的音频地址
    private boolean prepared;
    private boolean play;// 准备好后是否播放

    public PlayerYinPin(SeekBar seekBar) {
        this.seekBar = seekBar;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    // 同一地址从暂停处继续,新地址重新准备后播放
    public void playUrl(String url) {
        play = true;
        // For the same URL, playback resumes if the player is already prepared. Otherwise the
        // pending prepareAsync will start it, because play is now true.
        if (url.equals(this.url)) {
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        this.url = url;
        prepared = false;
        try {
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier track.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing url means a retry with the same address prepares again instead of taking
            // the same-URL branch.
            this.url = null;
        }
    }

    public void pause() {
        play = false;
        // The guard is needed because MediaPlayer.pause is only valid while the player is started
        // or paused.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (play) {
            mp.start();
        }
    }

    // 缓冲进度
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Scales the percentage to the bar's maximum, multiplying before the integer division:
        // with max 1000 and 37 percent the result is 370.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }
}
