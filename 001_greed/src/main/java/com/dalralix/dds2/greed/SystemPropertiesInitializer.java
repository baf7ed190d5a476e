/*
 * Sets JVM-wide system properties for sorting, the java.util.prefs factory and Java2D/AWT
 * rendering, then forces the legacy merge sort flag inside java.util.Arrays by reflection. Arrays'
 * nested LegacyMergeSort class reads its property once into a static final field, so if that class
 * loaded first, setting the property alone would have no effect.
 */
package com.dalralix.dds2.greed;

import com.dalralix.dds2.greed.gui.JForexPreferencesFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.prefs.PreferencesFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SystemPropertiesInitializer {

    static void init() {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Registers JForexPreferencesFactory under the PreferencesFactory class name, the key the
        // Preferences API uses to look up its factory implementation.
        System.setProperty(PreferencesFactory.class.getName(), JForexPreferencesFactory.class.getName());
        System.setProperty("sun.java2d.d3d", "false");
        System.setProperty("sun.java2d.opengl", "false");
        System.setProperty("java.awt.smartInvalidate", "true");

        // Workaround to force "java.util.Arrays.useLegacyMergeSort" via reflection.
        Logger logger = null;
        try {
            Class<?>[] classes = Arrays.class.getDeclaredClasses();
            for (Class<?> clazz : classes) {
                // The class is matched by its binary name. If no nested class matches, the loop
                // ends and nothing changes.
                if (clazz.getName().equals("java.util.Arrays$LegacyMergeSort")) {

                    Field field = clazz.getDeclaredField("userRequested");
                    field.setAccessible(true);

                    Field modifiersField = Field.class.getDeclaredField("modifiers");
                    modifiersField.setAccessible(true);
                    // Clears the final bit through Field's private "modifiers" field so the static
                    // final flag can be written. If this field cannot be reached, the exception
                    // goes to the catch below.
                    modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

                    if (field.isAccessible()) {
                        boolean userRequested = field.getBoolean(null);

                        logger = LoggerFactory.getLogger(SystemPropertiesInitializer.class);
                        logger.info("java.util.Arrays$LegacyMergeSort.userRequested: " + userRequested);
                        // Writes the flag only when it is false.
                        if (!userRequested) {
                            logger.info("Force to enable java.util.Arrays.useLegacyMergeSort.");
                            field.setBoolean(null, true);
                            logger.info("java.util.Arrays.useLegacyMergeSort enabled.");
                        }
                    }
                    break;
                }
            }
        } catch (Throwable exc) {
            // The logger is created in the try block only after reflective access succeeds, so an
            // earlier failure arrives here with it still null.
            if (logger == null) {
                logger = LoggerFactory.getLogger(SystemPropertiesInitializer.class);
            }
            logger.warn("Failed check and enable java.util.Arrays.useLegacyMergeSort. " + exc.getMessage());
        }
    }
}
