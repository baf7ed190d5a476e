/*
 * Chooses which menu builders the main menu uses: one by operating system, and three that pick
 * either the older account, reports and services builders or the New ones that read JSON cabinet
 * entries. It also holds the JSON keys those builders read. All methods are static, and the
 * private constructor blocks instances.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.util.OperatingSystemType;

import java.util.Properties;

/**
 * Main menu builder provider.
 */
public abstract class MainMenuBuilderFactory {

    /**
     * Property holding the JSON array of cabinet entries that the New builders read.
     */
    public static final String AUTH_KEY_CABINET_REPORTS = "cabinetReports"; 
    public static final String PARAMETER_NAME_KEY = "name";
    public static final String PARAMETER_URI_KEY = "uri";
    static final String CATEGORY_KEY = "category";
    static final String CATEGORY_ACCOUNT_KEY = "account";
    static final String CATEGORY_SECURITY_KEY = "security";
    static final String CATEGORY_FUNDS_KEY = "funds";
    static final String CATEGORY_REPORTS_KEY = "reports";
    static final String CATEGORY_LOGS_KEY = "logs";
    static final String CATEGORY_SERVICES_KEY = "services";
    static final String PARAMETER_ORDER_KEY = "order";
    private static final String NEW_CABINET_KEY = "new.cabinet";

	/** Private constructor. */
	private MainMenuBuilderFactory() {}
    
	/**
	 * Creates main menu builder depending on os
	 * @return builder or {@link MainMenuBuilderOSX} if platform is OS X.
	 */
    public static IMainMenuBuilder createMainMenuBuilder() {
        // OS X gets its own builder; every other system gets MainMenuBuilder.
        if (OperatingSystemType.MACOSX) {
            return new MainMenuBuilderOSX();
        } else {
            return new MainMenuBuilder();
        }
    }
    
    static AbstractCustomMenuBuilder createAccountMenuBuilder() {
        Properties properties = (Properties) CommonContext.get(GreedContext.PROPERTIES);
        String property = properties.getProperty(NEW_CABINET_KEY);
        // The New builder is used only when new.cabinet is exactly "true", so "TRUE" or "yes" fall
        // back, and the cabinetReports property exists. The services method below repeats the same
        // test.
        if (Boolean.TRUE.toString().equals(property) && (properties.getProperty(AUTH_KEY_CABINET_REPORTS) != null)) {
            return new NewAccountMenuBuilder();
        }
        return new AccountMenuBuilder();
    }
    
    static AbstractCustomMenuBuilder createReportsMenuBuilder() {
        Properties properties = (Properties) CommonContext.get(GreedContext.PROPERTIES);
        String property = properties.getProperty(NEW_CABINET_KEY);
        if (Boolean.TRUE.toString().equals(property) && (properties.getProperty(AUTH_KEY_CABINET_REPORTS) != null)) {
            return new NewReportsMenuBuilder();
        }
        return new ReportsMenuBuilder();
    }
    
    static AbstractCustomMenuBuilder createServicesMenuBuilder() {
        Properties properties = (Properties) CommonContext.get(GreedContext.PROPERTIES);
        String property = properties.getProperty(NEW_CABINET_KEY);
        if (Boolean.TRUE.toString().equals(property) && (properties.getProperty(AUTH_KEY_CABINET_REPORTS) != null)) {
            return new NewServicesMenuBuilder();
        }
        return new ServicesMenuBuilder();
    }
}
