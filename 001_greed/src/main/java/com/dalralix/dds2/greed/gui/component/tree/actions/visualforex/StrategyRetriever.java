/*
 * Reads a downloaded visual strategy's source or binary file on a SwingWorker background thread,
 * then on the event thread stores source bytes in the bean. The file to read is chosen by the file
 * type given to the constructor, and a missing file yields null instead of an error.
 */
package com.dalralix.dds2.greed.gui.component.tree.actions.visualforex;

import com.dalralix.api.impl.util.ComponentDownloaderUtils;
import com.dalralix.dds2.greed.agent.strategy.bean.VJFStrategyBean;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the source or pack of a downloaded visual strategy off the event thread from the files
 * the download left; the source is kept in the bean for the viewer.
 */
public class StrategyRetriever extends SwingWorker<byte[], Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyRetriever.class);

    private final VJFStrategyBean bean;
    private final ComponentDownloaderUtils.FileType fileType;

    public StrategyRetriever(VJFStrategyBean bean, ComponentDownloaderUtils.FileType fileType) {
        this.bean = bean;
        this.fileType = fileType;
    }

    @Override
    protected byte[] doInBackground() throws Exception {
        // Any file type other than SOURCE reads the binary file.
        File file = fileType == ComponentDownloaderUtils.FileType.SOURCE ? bean.getSourceFile() : bean.getBinaryFile();
        // A null path or one that is not a regular file is only logged as a warning, and the null
        // result makes done store nothing.
        if (file == null || !file.isFile()) {
            LOGGER.warn("No {} file of {} here", fileType, bean.getName());
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    @Override
    protected void done() {
        try {
            byte[] content = get();
            // Only source bytes are put into the bean; binary content is read but not stored by
            // this method.
            if (content != null && fileType == ComponentDownloaderUtils.FileType.SOURCE) {
                bean.setSource(content);
            }
        } catch (Exception e) {
            // get rethrows any failure of the background read or an interruption; it is logged
            // with the bean's name, and the bean keeps whatever source it had.
            LOGGER.error("Cannot read the files of " + bean.getName(), e);
        }
    }
}
