package com.dalralix.dds2.greed.actions;

import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action updates available instruments info
 */
public class UpdateAvailableInstrumentsAction extends AppActionEvent{

    private static final long serialVersionUID = 1743079513780429666L;
    /** The logger object to use for logging. */
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateAvailableInstrumentsAction.class);

    /** Time of single wait iteration between attempts to get the platform properties */
    private static final long RETRY_INTERVAL = TimeUnit.MILLISECONDS.toMillis(500);

    private static final int MAX_ATTEMPTS = 3;

    /**
     * Constructs new {@link com.dalralix.dds2.greed.actions.UpdateAvailableInstrumentsAction} object with
     * specified source.
     *
     * @param source source of the action event.
     */
    public UpdateAvailableInstrumentsAction(final Object source) {
        super(source, false, false);
    }

    /**
     * @see com.dalralix.dds2.greed.actions.AppActionEvent#doAction()
     */
    @Override
    public void doAction() {
        Properties properties = null;
        int retryCount = 0;
        try{
            // trying several times with intervals
            while (retryCount++ < MAX_ATTEMPTS && (properties == null)){
                PlatformServiceProvider.getInstance().updatePlatformProperties();
                properties = GreedContext.getGreedProperties();
                if (properties != null){
                    break;
                }
                // An interrupt during the sleep is swallowed, so retries continue and the
                // interrupt flag is not restored.
                try { Thread.sleep(RETRY_INTERVAL); } catch (Throwable ignored) {}
            }
        }catch(Exception exc){
            LOGGER.error("Unable to update Platform Properties", exc);
        }
        // With no properties, available instruments are left as they were.
        if (properties != null){
            AvailableInstrumentProvider.INSTANCE.init(properties);
        } else{
            LOGGER.warn("Unable to update Platform Properties. Reinit available instruments skipped.");
        }
    }
}
