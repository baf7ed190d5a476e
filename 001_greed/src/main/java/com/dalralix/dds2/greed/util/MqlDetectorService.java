/*
 * Offers the static MQL checks as an instance service and shows a one-shot warning dialog when MQL
 * resources are found. A flag in the client settings storage gates the warning. Each show method
 * returns early if the flag is off. Otherwise it runs its check, clears the flag, and opens the
 * dialog only if the flag was still set at that moment. The dialog is built on the Swing event
 * thread, so the show methods may be called from any thread.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqlDetectorService implements IMqlDetectorService {

  private static final Logger LOGGER = LoggerFactory.getLogger(MqlDetectorService.class);

  public boolean isMQLStrategyExist(List<StrategyNewBean> strategyNewBeanList) {
    return MQLResourcesDetector.isMQLStrategyExist(strategyNewBeanList);
  }

  public boolean isMQLStrategyExist() {
    return MQLResourcesDetector.isMQLStrategyExist();
  }

  public boolean isMQLIndicatorExist() {
    return MQLResourcesDetector.isMQLIndicatorExist();
  }

  public boolean isMQL(CustIndicatorWrapper custIndicatorWrapper) {
    return MQLResourcesDetector.isMQL(custIndicatorWrapper);
  }

  public boolean isMQL(String binaryFullFileName) {
    return MQLResourcesDetector.isMQL(binaryFullFileName);
  }

  public boolean isMQL(File binaryFile) {
    return MQLResourcesDetector.isMQL(binaryFile);
  }

  public boolean isMQLFilesExist(List<File> fileList) {
    return MQLResourcesDetector.isMQLFiles(fileList);
  }

  public boolean isMQLResourceExist() {
    return MQLResourcesDetector.isMQLResourceExist();
  }

  /**
   * The dialog appears only when three things hold: the validation flag is on, the wrapper's
   * binary qualifies, and this call is the one that switched the flag off. A caller that comes
   * after it gets false from activateMQLValidation and shows nothing.
   */
  public void showMqlWarningDialogIfMqlExists(final CustIndicatorWrapper custIndicatorWrapper) {
    if (!isMQLValidationActive()) {
      return;
    }
    if (isMQL(custIndicatorWrapper)) {
      boolean isMQLValidation = activateMQLValidation(false);
      if (isMQLValidation) {
        showWarningDialog();
      }
    }
  }

  public void showMqlWarningDialogIfMqlExists(List<StrategyNewBean> strategyNewBeans) {
    if (!isMQLValidationActive()) {
      return;
    }
    if (isMQLStrategyExist(strategyNewBeans)) {
      boolean isMQLValidation = activateMQLValidation(false);
      if (isMQLValidation) {
        showWarningDialog();
      }
    }
  }

  @Override
  public void showMqlWarningDialogIfMqlExists() {
    if (!isMQLValidationActive()) {
      return;
    }
    if (isMQLResourceExist()) {
      boolean isMQLValidation = activateMQLValidation(false);
      if (isMQLValidation) {
        showWarningDialog();
      }
    }
  }

  public void showMqlWarningDialogIfMqFileslExists(List<File> fileList) {
    if (!isMQLValidationActive()) {
      return;
    }
    if (isMQLFilesExist(fileList)) {
      boolean isMQLValidation = activateMQLValidation(false);
      if (isMQLValidation) {
        showWarningDialog();
      }
    }
  }

  /**
   * A null or empty list returns before any check. The loop stops at the first qualifying source
   * file, whether or not the dialog was shown.
   */
  public void showMqlWarningDialogIfMqSourceFileslExists(List<File> sourceFiles) {
    if (!isMQLValidationActive()) {
      return;
    }

    if (sourceFiles == null || sourceFiles.isEmpty()) {
      return;
    }

    for (File file : sourceFiles) {
      if (MQLResourcesDetector.isMQLSourceFile(file)) {
        boolean isMQLValidation = activateMQLValidation(false);
        if (isMQLValidation) {
          showWarningDialog();
        }

        break;
      }
    }

  }

  /**
   * Only the wrapper's binary file is checked here; its source file is not considered.
   */
  public void showMqlWarningDialogIfMqFileslExists(ServiceWrapper serviceWrapper) {
    if (!isMQLValidationActive()) {
      return;
    }

    if (serviceWrapper == null) {
      return;
    }

    File binaryFile = serviceWrapper.getBinaryFile();

    if (isMQL(binaryFile)) {
      boolean isMQLValidation = activateMQLValidation(false);
      if (isMQLValidation) {
        showWarningDialog();
      }
    }
  }

  /**
   * Shows the dialog without any resource check, but still depends on the validation flag and
   * clears it.
   */
  @Override
  public void showMqlWarningDialog() {
    if (!isMQLValidationActive()) {
      return;
    }
    boolean isMQLValidation = activateMQLValidation(false);
    if (isMQLValidation) {
      showWarningDialog();
    }
  }

  /**
   * Runs later on the Swing event dispatch thread, with the main client frame from GreedContext as
   * the dialog's parent.
   */
  private void showWarningDialog() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JFrame parent = (JFrame) GreedContext.get(GreedContext.CLIENT_GUI);
        MQLWarningDialog mqlWarningDialog = new MQLWarningDialog(parent);
        mqlWarningDialog.setVisible(true);
      }
    });

  }

  /**
   * Returns the flag's value from before the call and writes to storage only when the value
   * changes. This makes activateMQLValidation(false) a test-and-clear. Within one instance,
   * synchronization keeps two callers from both reading true. If the write fails, the error is
   * logged and the earlier value is still returned.
   */
  @Override
  public synchronized boolean activateMQLValidation(boolean activate) {
    boolean previousMqlValidationActive = true;
    try {
      previousMqlValidationActive = isMQLValidationActive();
      if (previousMqlValidationActive != activate) {
        final ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        storage.setMqlResourcesValidation(activate);
      }
    } catch (Exception e) {
      LOGGER.error(e.getMessage());
    }
    return previousMqlValidationActive;
  }

  /**
   * A storage failure is logged and treated as active, so warnings still appear when the setting
   * cannot be read.
   */
  public synchronized boolean isMQLValidationActive() {
    try {
      final ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
      boolean mqlResourcesValidation = storage.getMqlResourcesValidation();
      return mqlResourcesValidation;

    } catch (Exception e) {
      LOGGER.error(e.getMessage());
      return true;
    }
  }
}
