/*
 * Builds a PlatformRememberMeAuthBean that tells whether an automatic remember-me login can be
 * attempted for a platform environment. getAuthByRememberMeTokenBean gathers the last remember-me
 * user and token, the login dialog's autologin flags and the device ID through the login
 * controller. authByRememberMeTokenIsPossible then reduces that bean to a yes or no using the
 * bean's own check.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.DeviceIDBean;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.storage.api.IAccountService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformAuthUtil
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformAuthUtil.class);
	
	/**
	 * Never fails on the lookups, because getAuthByRememberMeTokenBean catches every Throwable and
	 * always returns a bean.
	 */
	public static boolean authByRememberMeTokenIsPossible(String platformEnvironmentAsString, ILoginDialogController loginDialogController)
	{
		PlatformRememberMeAuthBean   authByRememberMeTokenBean = getAuthByRememberMeTokenBean(platformEnvironmentAsString, loginDialogController);
		boolean  authByRememberMeTokenIsPossible =  authByRememberMeTokenBean.authByRememberMeTokenIsPossible();
		return authByRememberMeTokenIsPossible;
	}
	
	/**
	 * When remember-me is unsupported for the environment, or any lookup throws, the bean is
	 * returned as freshly constructed; failures are only logged.
	 */
	public static PlatformRememberMeAuthBean getAuthByRememberMeTokenBean(String platformEnvironmentAsString, ILoginDialogController loginDialogController)
	{
		PlatformRememberMeAuthBean platformRememberMeAuthBean = new PlatformRememberMeAuthBean();
		
		try
		{
		    boolean rememberMeSupported = GreedContext.isRememberMeSupported(platformEnvironmentAsString);
		    if (rememberMeSupported) 
		    {
		    	String autoLoginUserName      = null;
		    	String rememberMeToken         = null;
		    	
		    	IAccountService accountService = loginDialogController.getAccountService();
		    	
		        PlatformEnvironment platformEnvironment = PlatformEnvironment.fromValue(platformEnvironmentAsString);
		    	
	        	UserBean userBean = accountService.getLastLoggedInUserAsRememberMe(platformEnvironment);
	        	
	        	LoginDialogBean   loginDialogBean     = loginDialogController.getLoginDialogBean();
	        	boolean          autoLoginFlag 	   = loginDialogBean.isAutologin();
	        	boolean 	     autoLoginIgnore       = loginDialogBean.isAutoLoginIgnore();
	        	// With no remembered user, the name and token stay null, while the flags and
	        	// device ID are still set.
	        	if (userBean != null)
	        	{
		        	autoLoginUserName = userBean.getUserName();	    
		        	rememberMeToken    = userBean.getRememberMeToken();
	        	}
	        	
	        	DeviceIDBean deviceIDBean = accountService.getDeviceIDBean();
	        	
	        	// The setters run only after every lookup has succeeded, so a failed lookup never
	        	// leaves the bean partly filled.
	        	platformRememberMeAuthBean.setAutoLoginIgnore(autoLoginIgnore);
	        	platformRememberMeAuthBean.setAutoLoginFlag(autoLoginFlag);
	        	platformRememberMeAuthBean.setAutoLoginUserName(autoLoginUserName);
	        	platformRememberMeAuthBean.setRememberMeToken(rememberMeToken);
	        	platformRememberMeAuthBean.setDeviceIDBean(deviceIDBean);
		    }
		}
		catch (Throwable e)
		{
	        LOGGER.error(e.getMessage(), e);
		}

		return platformRememberMeAuthBean;
	}
}
