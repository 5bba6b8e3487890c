package com.fenleza.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.ui.DdzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sound effects (SoundPool, each raw clip loaded on first use) and the looping background music
 * (MediaPlayer). Nothing plays while enabled is false. While the round's result dialog is up
 * (endDialogShown) only the dialog's own clips, played while inResultDialog is raised, are heard.
 */
public class SoundManager {
    public static boolean enabled = true;
    public static boolean inResultDialog;
    public static boolean endDialogShown;

    private static SoundManager instance;

    private final Context context;
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(8).build();
    // raw id -> SoundPool sample id
    private final Map<Integer, Integer> samples = new HashMap<Integer, Integer>();
    // samples asked to play before they finished loading -> loop flag
    private final Map<Integer, Boolean> pending = new HashMap<Integer, Boolean>();
    private final List<Integer> streams = new ArrayList<Integer>();
    private MediaPlayer music;
    private MediaPlayer sequencePlayer;

    private SoundManager(Context context) {
        this.context = context;
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sample, int status) {
                synchronized (SoundManager.this) {
                    Boolean loop = pending.remove(sample);
                    if (loop != null && status == 0 && canPlay()) {
                        streams.add(pool.play(sample, 1f, 1f, 1, loop ? -1 : 0, 1f));
                    }
                }
            }
        });
    }

    // A new application (as in each Robolectric test) gets a new manager.
    public static synchronized SoundManager getInstance() {
        if (instance == null || instance.context != DdzApplication.getInstance()) {
            instance = new SoundManager(DdzApplication.getInstance());
        }
        return instance;
    }

    private static boolean canPlay() {
        return enabled && (!endDialogShown || inResultDialog);
    }

    public void play(int rawId) {
        play(false, rawId);
    }

    // loop: true repeats the clip until stopSounds().
    public synchronized void play(boolean loop, int rawId) {
        if (!canPlay()) {
            return;
        }
        Integer sample = samples.get(rawId);
        if (sample == null) {
            sample = pool.load(context, rawId, 1);
            samples.put(rawId, sample);
        }
        int stream = pool.play(sample, 1f, 1f, 1, loop ? -1 : 0, 1f);
        if (stream == 0) {
            pending.put(sample, loop);
        } else {
            streams.add(stream);
        }
    }

    /**
     * Plays the clips one after another; a new sequence replaces one still playing.
     */
    public synchronized void playSequence(Integer[] rawIds) {
        stopSequence();
        playFrom(rawIds, 0);
    }

    private synchronized void playFrom(final Integer[] rawIds, int index) {
        for (int i = index; i < rawIds.length && canPlay(); i++) {
            MediaPlayer player = createPlayer(rawIds[i]);
            if (player == null) {
                // No media player here: the clip goes to the SoundPool, without waiting for it.
                play(rawIds[i]);
                continue;
            }
            final int next = i + 1;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (SoundManager.this) {
                        if (mp != sequencePlayer) {
                            return;
                        }
                        stopSequence();
                        playFrom(rawIds, next);
                    }
                }
            });
            sequencePlayer = player;
            player.start();
            return;
        }
    }

    private void stopSequence() {
        if (sequencePlayer != null) {
            sequencePlayer.release();
            sequencePlayer = null;
        }
    }

    // MediaPlayer.create lets Resources.NotFoundException through when the clip cannot be opened
    // as a file (as under Robolectric); the game goes on without it.
    private MediaPlayer createPlayer(int rawId) {
        try {
            return MediaPlayer.create(context, rawId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // restart: play from the beginning instead of resuming where it was paused.
    public synchronized void playBackgroundMusic(boolean restart) {
        if (!enabled) {
            return;
        }
        if (music == null) {
            music = createPlayer(R.raw.bg_music);
            if (music == null) {
                return;
            }
            music.setLooping(true);
        }
        if (restart) {
            music.seekTo(0);
        }
        music.start();
    }

    public synchronized void pauseBackgroundMusic() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public synchronized void stopBackgroundMusic() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }

    // Stops all effects, the sequence included.
    public synchronized void stopSounds() {
        for (int stream : streams) {
            pool.stop(stream);
        }
        streams.clear();
        pending.clear();
        stopSequence();
    }
}
