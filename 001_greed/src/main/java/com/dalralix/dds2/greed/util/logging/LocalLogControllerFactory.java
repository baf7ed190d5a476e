/*
 * Builds a new LocalLogController on each call, returned as ILocalLogController.
 */
package com.dalralix.dds2.greed.util.logging;

import com.dalralix.dds2.greed.util.ILocalLogController;

public class LocalLogControllerFactory {

    public static ILocalLogController createLocalLogController() {
        ILocalLogController localLogController = new LocalLogController();
        return localLogController;
    }
}
