package com.dalralix.dds2.greed.gui.freezemonitor;

import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Freeze-detector settings, read either from JVM system properties (local mode, stderr output) or
 * from platform properties (remote log). Any failure while reading leaves activate false.
 */
public class UIFreezeDetectorBean {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(UIFreezeDetectorBean.class);
    
    private final static String SEND_THREAD_DUMPS_TO_ALS_KEY = "sendThreadDumpsToALS";
    
	private final static String AWT_DELAY_IN_MILISECONDS = "sendThreadDumpsToALS_AWTdelayInMiliseconds";
	private final static String AWT_CHECK_FREQUENCY_IN_MILISECONDS = "sendThreadDumpsToALS_AWTCheckFrequencyInMiliseconds";

	/**
	 * Activate the use of UI freeze detector.
	 */
	private volatile boolean activate = false;
	
	/** 
	 * The minimum millisecond threshold for UiFreezeDelay.
	 */
	private volatile long minFreezeDelay = 100L;
	
	/** 
	 * The millisecond threshold of UI freeze.
	 */
	private volatile long uiFreezeDelay = 3000L;
	
	/** 
	 * The check frequency in milliseconds.
	 */
	private volatile long checkFrequency = 5000L;
	
	/**
	 * Which type of monitor to use. 
	 */
	private volatile boolean useLocal = false;
	
	/**
	 * If true the threads dump will be created 
	 * in any case the frozen UI is detected. 
	 */
	private volatile boolean threadsDump = false;
	
	/**
	 * Creates the bean with settings from local system properties.
	 */
	public UIFreezeDetectorBean() {
		try {
	    	initialize();
		} catch (Throwable t) {
			this.activate = false;
			LOGGER.error(t.getMessage(), t);
		}
	}
	
	/**
	 * Creates the bean with custom settings.
	 * 
	 * @param properties platform properties with custom settings.
	 */
	public UIFreezeDetectorBean(Properties properties) {
		try {
			// When development.mode is "true", nothing is read and the bean stays inactive.
			final String devModeAsString = System.getProperty("development.mode");
			
			if (!ObjectUtils.isNullOrEmpty(devModeAsString)) {
				final Boolean devMode = Boolean.valueOf(devModeAsString);
				
				// if 'development.mode' flag available in properties then
				// freeze detection will not work
				if (devMode) return;
			}
			
	        // With null properties, the platform's own properties are used.
	        if (properties == null) {
	            PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
	            Properties platformProperties = platformServiceProvider.getPlatformProperties();
	            initialize(platformProperties);
	        } else {
	            initialize(properties);
	        }
		} catch (Throwable t) {
			this.activate = false;
			LOGGER.error(t.getMessage(), t);
		}
	}
	
	/**
	 * Gets configuration by using local flags.
	 */
	private void initialize() {
		String traceAsString = System.getProperty("jnlp.AWTFreeze.trace");
		String freezeValueAsString = System.getProperty("jnlp.AWTFreeze.freezeValue");
		String threadsDumpAsString = System.getProperty("jnlp.AWTFreeze.threadsDump");
		// Local settings apply only when both trace and freezeValue are set; threadsDump is
		// optional. A non-numeric freezeValue throws, and the constructor then sets activate to
		// false.
		if (!ObjectUtils.isNullOrEmpty(traceAsString) && !ObjectUtils.isNullOrEmpty(freezeValueAsString)) {
		
			this.activate = Boolean.valueOf(traceAsString);
			this.uiFreezeDelay = Long.valueOf(freezeValueAsString);
			if (!ObjectUtils.isNullOrEmpty(threadsDumpAsString)) {
				this.threadsDump = Boolean.valueOf(threadsDumpAsString);
			}
			// validate throws instead of returning false. useLocal is therefore set only for a
			// delay of at least 100 ms; otherwise the constructor resets activate to false.
			if (validate()) {
				this.useLocal = true;
			}
		}
	}
	
	/**
	 * Gets configuration by platform properties.
	 * 
	 * @param properties used for the initialization.
	 */
	private void initialize(Properties properties) {
		if (properties != null) {
			// Each key is optional. A missing key keeps its default: inactive, 3000 ms delay, 5000
			// ms check frequency. Values must be Strings, or the cast throws.
			if (properties.get(SEND_THREAD_DUMPS_TO_ALS_KEY) != null) {
		    	this.activate = Boolean.valueOf((String)(properties.get(SEND_THREAD_DUMPS_TO_ALS_KEY)));
			}
		    if (properties.get(AWT_DELAY_IN_MILISECONDS) != null) {
		    	this.uiFreezeDelay = Long.parseLong((String)properties.get(AWT_DELAY_IN_MILISECONDS));
		    }
		    if (properties.get(AWT_CHECK_FREQUENCY_IN_MILISECONDS) != null) {
		    	this.checkFrequency = Long.parseLong((String)properties.get(AWT_CHECK_FREQUENCY_IN_MILISECONDS));
		    }
	        // useLocal stays false here. checkFrequency is not checked, only the delay.
	        if (validate()) {
	        	this.useLocal = false;
	        }
		} else {
			throw new IllegalArgumentException("No platform properties");
		}
	}
	
	/**
	 * Validates the properties values.
	 * 
	 * @return true if they are valid, otherwise throws IllegalArgumentException.
	 * @exception IllegalArgumentException if values are not valid.
	 */
	private boolean validate() {
		// Example: a delay of 50 fails against the 100 ms minimum.
		if (this.uiFreezeDelay < this.minFreezeDelay) {
			throw new IllegalArgumentException("The '" + AWT_DELAY_IN_MILISECONDS + "' cannot be less than '" + minFreezeDelay + "ms'");
		}
		return true;
	}
	
	public boolean isActivate() {
		return activate;
	}

	public long getUiFreezeDelay() {
		return uiFreezeDelay;
	}

	public long getCheckFrequency() {
		return checkFrequency;
	}

	public boolean isUseLocal() {
		return useLocal;
	}

	public boolean isThreadsDump() {
		return threadsDump;
	}
}
