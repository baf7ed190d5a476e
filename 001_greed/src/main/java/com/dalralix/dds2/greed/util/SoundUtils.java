package com.dalralix.dds2.greed.util;

import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains some utility methods used to play a sound. 
 */
public class SoundUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundUtils.class);
    
    public static final String SOUND_RESOURCES_PACKAGE = "/rc/sounds/";

    /**
     * Plays sound of the specified resource. 
     * 
     * @param resourceName the name of the resource. If the resource name does not start with "/" then the prefix
     * /rc/sounds/ is added to the resource name by default. 
     * 
     * @return the Clip object associated with the sound being played. 
     */
    public static Clip playSound(String resourceName) {
        // Null or blank names return null without logging. "alert.wav" is looked up as
        // "/rc/sounds/alert.wav", while "/x.wav" is used as given.
        if(resourceName != null && !resourceName.trim().isEmpty()) {
            if(!resourceName.startsWith("/")) {
                resourceName = SOUND_RESOURCES_PACKAGE + resourceName;
            }
            
            URL sound = SoundUtils.class.getResource(resourceName);
            if(sound != null) {
                return playSound(sound);
            } else {
                LOGGER.warn("Resource " + resourceName + " not found");
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Plays sound from the specified URL object.
     * 
     * @param sound the Sound URL.
     */
    public static Clip playSound(URL sound) {
        return playSound(sound, true);
    }

    /**
     * Plays sound from the specified URL object.
     * 
     * @param sound the Sound URL.
     * @param autoClose if true closes the clip and the input AudioInputStream after the sound is played.
     */
    public static Clip playSound(URL sound, boolean autoClose) {
        return playSound(sound, autoClose, false);
    }

    /**
     * Plays sound from the specified URL object.
     * 
     * @param sound the Sound URL.
     * @param autoClose if true closes the clip and the input AudioInputStream after playing sound.
     * @param verbose if true shows the warning and errors messages as a message dialogs.
     */
    public static Clip playSound(URL sound, boolean autoClose, boolean verbose) {
        if (sound == null) {
            return null;
        }

        AudioInputStream openedStream = null;
        Clip openedClip = null;
        try {
            // The caller owns the clip and stream unless autoClose is set, in which case the
            // listener closes both.
            final AudioInputStream inputStream = AudioSystem.getAudioInputStream(sound);
            openedStream = inputStream;
            AudioFormat format = inputStream.getFormat();

            DataLine.Info info = new DataLine.Info(Clip.class, format);
            final Clip clip = (Clip) AudioSystem.getLine(info);
            openedClip = clip;

            clip.open(inputStream);

            if (autoClose) {
                // STOP fires at the natural end and also when the caller stops the clip. With
                // autoClose, a stopped clip is therefore closed and cannot be restarted.
                clip.addLineListener(new LineListener() {
                    @Override
                    public void update(LineEvent event) {
                        if (event.getType() == LineEvent.Type.STOP) {
                            try {
                                clip.close();
                                inputStream.close();
                            } catch (IOException e) {
                                LOGGER.error(e.getMessage(), e);
                            }
                        }
                    }
                });
            }

            // start returns at once and playback continues in the background, so the returned clip
            // may still be playing.
            clip.start();
            SoundManager.getInstance().played(sound, clip);
            return clip;
        } catch (FileNotFoundException e) {
            LOGGER.warn(e.getMessage());
            if(verbose) {
                CommonOptionPane.showErrorMessage(null, 
                        LocalizationManager.getTextWithArguments("error.file.not.found", sound.getFile()));
            }
        } catch (UnsupportedAudioFileException e) {
            LOGGER.warn("Could not play sound " + sound.getFile() + "\r\n" + e.getMessage());
            if(verbose) {
                CommonOptionPane.showErrorMessage(null, 
                        LocalizationManager.getTextWithArguments("error.unsupported.audio.file", sound.getFile()));
            }
        } catch (LineUnavailableException | SecurityException | IllegalArgumentException e) {
            LOGGER.warn(e.getMessage());
            if(verbose) {
                CommonOptionPane.showErrorMessage(null, 
                        LocalizationManager.getText("error.audio.device.unavailable"));
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if (openedClip != null) {
            openedClip.close();
        }
        if (openedStream != null) {
            try {
                openedStream.close();
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return null;
    }
}
