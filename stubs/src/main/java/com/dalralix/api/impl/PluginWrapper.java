// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

import com.dalralix.api.plugins.Plugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A plugin, from a .jfx pack or a .jar; a .jfx beside the jar wins when present. */
public class PluginWrapper extends JFRunnableWrapper<Plugin> {

    @Override
    public File getBinaryFile() {
        File binary = super.getBinaryFile();
        if (binary != null && binary.getName().endsWith(".jar")) {
            File packed = jfxFor(binary);
            if (packed.isFile()) {
                return packed;
            }
        }
        return binary;
    }

    /** Packs the plugin jar into a .jfx beside it (the pack format is a jar) and returns the loaded pack. */
    public <P> P packJarToJfx() throws Exception {
        File jar = super.getBinaryFile();
        if (jar == null || !jar.getName().endsWith(".jar")) {
            throw new IllegalStateException("The plugin has no jar file to pack: " + getName());
        }
        Files.copy(jar.toPath(), jfxFor(jar).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return loadPack();
    }

    private static File jfxFor(File jar) {
        String name = jar.getName();
        return new File(jar.getParentFile(), name.substring(0, name.length() - ".jar".length()) + ".jfx");
    }
}
