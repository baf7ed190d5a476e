// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A strategy or plugin wrapper; its compiled .jfx pack is read by the platform's pack loader
 * (com.dalralix.dds2.greed.agent.compiler.JFXPack, static loadFromPack(File), getTarget()).
 */
public abstract class JFRunnableWrapper<T> extends ServiceWrapper {
    static final String PACK_CLASS = "com.dalralix.dds2.greed.agent.compiler.JFXPack";

    private T runnable;

    /** Loads the pack of the binary file; null when there is none or it cannot be read (the cause is printed). */
    public <P> P getPack() {
        try {
            return loadPack();
        } catch (Exception e) {
            System.err.println("Cannot load " + getBinaryFile() + ": " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    <P> P loadPack() throws Exception {
        File binary = getBinaryFile();
        if (binary == null) {
            return null;
        }
        Method load = Class.forName(PACK_CLASS).getMethod("loadFromPack", File.class);
        try {
            return (P) load.invoke(null, binary);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** The instance last loaded from the pack, loading it once. */
    public T getJFRunnable() throws Exception {
        return getJFRunnable(true);
    }

    /** With useLoaded false, a fresh instance is loaded from the pack (and kept). */
    @SuppressWarnings("unchecked")
    public T getJFRunnable(boolean useLoaded) throws Exception {
        if (runnable == null || !useLoaded) {
            Object pack = loadPack();
            runnable = pack == null ? null : (T) pack.getClass().getMethod("getTarget").invoke(pack);
        }
        return runnable;
    }

    @Override
    public void setBinaryFile(File binaryFile) {
        super.setBinaryFile(binaryFile);
        runnable = null;
    }
}
