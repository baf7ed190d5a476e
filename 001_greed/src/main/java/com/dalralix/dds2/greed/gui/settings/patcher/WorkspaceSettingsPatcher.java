/*
 * Brings stored workspace settings up to the current version. patch reads the version string from
 * the cross-platform section and asks getExecutor for the step that fits that version. It runs the
 * step and uses the version the step returns as the next input, repeating until the current
 * version is reached. At the end it stores the current version string.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSettingsPatcher implements IPatcher {
    
	private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcher.class);
	
    /**
     * The string is what gets written back, and the double parsed from it is the target of the
     * loop.
     */
    public static final String ACTUAL_WORKSPACE_VERSION_STRING = "0.7";
    private static final double ACTUAL_WORKSPACE_VERSION_DOUBLE = Double.valueOf(ACTUAL_WORKSPACE_VERSION_STRING);
    
    private PreferencesStorage preferencesStorage;
    
    public WorkspaceSettingsPatcher(PreferencesStorage preferencesStorage) {
        this.preferencesStorage = preferencesStorage;
    }
    
    @Override
    public void patch() {
        String currentWorkspaceVersion_String = PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION).get(SettingsNode.WORKSPACE_FILE_VERSION.getTagTitle(), null);      
        double currentWorkspaceVersion_Double;
        // A missing version counts as 0.0, so every step runs from the first executor. A
        // non-numeric string makes Double.valueOf throw NumberFormatException.
        if(currentWorkspaceVersion_String != null) {
        	currentWorkspaceVersion_Double = Double.valueOf(currentWorkspaceVersion_String);
        } else {
        	currentWorkspaceVersion_Double = 00;
        }
        if(currentWorkspaceVersion_Double < ACTUAL_WORKSPACE_VERSION_DOUBLE) {
            
            // Each step's result drives the next lookup: starting from 0.0, the first executor
            // returns 0.1, and that selects the 0.1 step next.
            while(currentWorkspaceVersion_Double < ACTUAL_WORKSPACE_VERSION_DOUBLE) {
        		LOGGER.info("Patching version " + currentWorkspaceVersion_Double);
        		IPatcherExecutor executor = getExecutor(currentWorkspaceVersion_Double);
        		currentWorkspaceVersion_Double = executor.patch(preferencesStorage);
            }
        	LOGGER.info("Patching finished. New workspace version: " + currentWorkspaceVersion_Double);
        }
        // This write always happens once the loop is done, so a stored version above 0.7 is also
        // overwritten with 0.7. If getExecutor throws, this line is never reached and the old
        // version stays.
        PreferenceUtils.getNode(SettingsNode.CROSS_PLATFORM_SECTION).put(SettingsNode.WORKSPACE_FILE_VERSION.getTagTitle(), ACTUAL_WORKSPACE_VERSION_STRING);
    }
    
    @Override
	public IPatcherExecutor getExecutor(double currentWSVersion) {
    	// Versions are matched by exact equality, so only these literal values find a step. Any
    	// other value throws IllegalStateException and stops patch.
    	if(currentWSVersion == 0.0) {
    		return new WorkspaceSettingsPatcherExecutor_00to01();
    	} else if(currentWSVersion == 0.1) {
    		return new WorkspaceSettingsPatcherExecutor_01to02();
    	} else if(currentWSVersion == 0.2) {
    		return new WorkspaceSettingsPatcherExecutor_02to03();
    	} else if(currentWSVersion == 0.3) {
    		return new WorkspaceSettingsPatcherExecutor_03to04();
    	} else if(currentWSVersion == 0.4) {
    		return new WorkspaceSettingsPatcherExecutor_04to06();
    	} else if(currentWSVersion == 0.5) {
    		return new WorkspaceSettingsPatcherExecutor_05to06(); 
    	} else if(currentWSVersion == 0.6) {
    		return new WorkspaceSettingsPatcherExecutor_06to07();
    	} else {
    		throw new IllegalStateException("No available patchers for workspace version: " + currentWSVersion);
    	}
	}
}
