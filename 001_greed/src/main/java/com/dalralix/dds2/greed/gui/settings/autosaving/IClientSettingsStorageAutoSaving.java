package com.dalralix.dds2.greed.gui.settings.autosaving;

/**
 * Controls periodic saving of client settings; the existing Javadoc gives each method's contract.
 */
public interface IClientSettingsStorageAutoSaving {
	  /**
     * Start autosaving with default time
     */
    void startAutoSaving();
  
	/**
	 * Start automatic saving of the client settings
	 * @param msec autosaving time delay in msec
	 */
	void startAutoSaving(final long msec);
	
	/**
	 * Stop automatic saving of the client settings
	 */
	void stopAutoSaving();
}
