/*
 * Fetches a captcha map from the shared authorization client in construct; an IOException is
 * logged and kept instead of thrown, so construct then returns null and callers read getError to
 * tell failure from success.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.dds2.greed.GreedContext;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the image captcha from the authorization client in the background.
 */
public class CaptchaObtainer extends
        SwingWorker<Map<String, BufferedImage>> {

    private final static Logger LOGGER = LoggerFactory.getLogger(CaptchaObtainer.class);
    /**
     * Stays null unless construct caught an IOException; nothing clears it, so a reused instance
     * keeps its last error.
     */
    private Throwable error;

    @Override
    protected Map<String, BufferedImage> construct() throws InterruptedException, IOException {
        Map<String, BufferedImage> imageCaptcha = null;
        try {
            AuthorizationClient authorizationClient = GreedContext.AUTHORIZATION_CLIENT;
            imageCaptcha = authorizationClient.getImageCaptcha();
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
            setError(ex);
        }
        // Null when the fetch failed, in which case error has been set.
        return imageCaptcha;
    }

    @Override
    protected void finished() {

    }

    private void setError(Throwable error) {
        this.error = error;
    }

    /**
     * @return the error raised while obtaining the captcha, or null
     */
    public Throwable getError() {
        return error;
    }
}
