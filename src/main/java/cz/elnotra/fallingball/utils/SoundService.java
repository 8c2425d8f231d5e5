/*
 * Bound service that loops one generated 16-bit mono PCM buffer through a static AudioTrack. The
 * game starts and pauses it through the SoundBinder returned by onBind(). After onDestroy()
 * releases the track, the finished flag makes binder calls do nothing.
 */
package cz.elnotra.fallingball.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.IBinder;

/**
 * A aservice for a background sound. This sound is changeable - addded or paused.
 */
public class SoundService extends Service {

    int sampleRate;

    byte[] generatedSnd;

    private AudioTrack audioTrack;

    float volume;

    boolean isPlaying;

    private boolean finished;

    private SoundBinder soundBinder;

    public SoundService() {
        super();
        sampleRate = 4500;
        generatedSnd = new byte[5000];
        volume = 1.0f;
        isPlaying = false;
        finished = false;
        soundBinder = new SoundBinder();
        genTone();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return soundBinder;
    }

    private void genTone() {
        // fill out the array
        for (int i = 0; i < generatedSnd.length; i++) {
            int val = 22767 + i * 2;
            generatedSnd[i] = (byte) (val & 0x00ff);
        }

        // create an audiotrack object
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                generatedSnd.length, AudioTrack.MODE_STATIC);

        // Static mode needs the whole buffer written before play(), and the track was sized to
        // exactly this buffer.
        audioTrack.write(generatedSnd, 0, generatedSnd.length);
        // Loop points count frames of two bytes each, so length / 2 covers the whole buffer, and
        // -1 repeats it indefinitely.
        audioTrack.setLoopPoints(0, generatedSnd.length / 2, -1);

        audioTrack.setStereoVolume(volume, volume);
    }

    private void startInternal() {
        if (!finished) {
            isPlaying = true;
            audioTrack.play();
        }
    }

    /**
     * Calls the track only when it is playing, so repeated pause calls are harmless.
     */
    private void pauseInternal() {
        if (!finished) {
            if (isPlaying) {
                audioTrack.pause();
            }
            isPlaying = false;
        }
    }

    @Override
    public void onDestroy() {
        // Set before release(), so later binder calls no longer touch the released track.
        finished = true;
        audioTrack.release();
        super.onDestroy();
    }

    public class SoundBinder extends Binder {

        public void start() {
            startInternal();
        }

        public void pause() {
            pauseInternal();
        }
    }
}
