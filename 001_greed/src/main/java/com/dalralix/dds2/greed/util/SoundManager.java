package com.dalralix.dds2.greed.util;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Knows the clips that {@link SoundUtils} plays, by the sound they play, so that a sound can be
 * stopped before it ends.
 */
public final class SoundManager {

    private static final SoundManager INSTANCE = new SoundManager();

    private final Map<String, List<Clip>> clips = new ConcurrentHashMap<>();

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /** The clip is known until it is closed. */
    void played(URL sound, Clip clip) {
        List<Clip> playing = clips.computeIfAbsent(sound.toExternalForm(), key -> new CopyOnWriteArrayList<>());
        playing.add(clip);
        clip.addLineListener(event -> {
            if (event.getType() == LineEvent.Type.CLOSE) {
                playing.remove(clip);
            }
        });
    }

    /** Stops and closes every clip that plays the sound; nothing happens when none does. */
    public void stopSound(URL sound) {
        List<Clip> playing = sound == null ? null : clips.remove(sound.toExternalForm());
        if (playing != null) {
            for (Clip clip : playing) {
                clip.stop();
                clip.close();
            }
        }
    }
}
