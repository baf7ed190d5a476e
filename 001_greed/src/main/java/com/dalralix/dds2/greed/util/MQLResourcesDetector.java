/*
 * Decides whether MQL resources are present among the user's strategies and custom indicators. A
 * resource counts in either of two ways: its source file exists with an mq4 or mq5 extension, or
 * its compiled binary exists and loads as a JFXPack that reports converter files. The list-level
 * checks read strategy and indicator beans from the settings storage in GreedContext. Each file
 * then goes through the two File-based tests. Failures are logged and counted as not found rather
 * than passed to the caller.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.charts.persistence.CustomIndicatorBean;
import com.dalralix.charts.persistence.EnabledIndicatorBean;
import com.dalralix.charts.persistence.SettingsStorage;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQLResourcesDetector {

	private static final Logger LOGGER = LoggerFactory.getLogger(MQLResourcesDetector.class);

	private MQLResourcesDetector() {
	}

	/**
	 * A null list gives false, and null entries are skipped. The scan stops at the first strategy
	 * that qualifies. Each bean is checked in its own try, so one unreadable strategy is logged
	 * and the scan moves on to the next.
	 */
	public static boolean isMQLStrategyExist(List<StrategyNewBean> strategyNewBeanList) {
		boolean mqlStrategyExist = false;

		try {

			if (strategyNewBeanList == null) {
				return false;
			}

			for (StrategyNewBean strategyNewBean : strategyNewBeanList) {

				if (strategyNewBean == null) {
					continue;
				}

				try {

					File sourceFile = strategyNewBean.getSourceFile();
					// The source extension is tested first; the binary pack is loaded only when
					// the source does not qualify.
					boolean isMQLSourceFile = isMQLSourceFile(sourceFile);

					if (isMQLSourceFile) {
						mqlStrategyExist = true;
						break;
					}

					// Also check the compiled pack for converter files
					File binaryFile = strategyNewBean.getBinaryFile();

					if (binaryFile != null && binaryFile.exists()) {

						JFXPack jfxPack = JFXPack.loadFromPack(binaryFile);

						boolean hasConverterFiles = jfxPack != null && jfxPack.hasConverterFiles();

						if (hasConverterFiles) {
							mqlStrategyExist = true;
							break;
						}
					}

				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}

			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mqlStrategyExist;
	}

	/**
	 * Strategies come from the client settings storage. Catching Throwable means that even errors
	 * from the storage lookup or cast give false.
	 */
	public static boolean isMQLStrategyExist() {
		boolean mqlStrategyExist = false;

		try {
			final ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
			List<StrategyNewBean> strategyNewBeans = storage.getStrategyNewBeans(false);

			mqlStrategyExist = isMQLStrategyExist(strategyNewBeans);

		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mqlStrategyExist;
	}

	/**
	 * Runs two passes. The first checks the custom indicator beans of the client settings. Only if
	 * none matched, the second checks the enabled indicators of the chart settings storage, read
	 * through the same context key. For each bean, the binary pack is checked before the source
	 * extension.
	 */
	public static boolean isMQLIndicatorExist() {
		boolean mqlIndicatorExist = false;
		// Check the custom indicators from the client settings
		try {
			final ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
			List<CustomIndicatorBean> customIndicatorBeans = storage.getCustomIndicatorBeans();

			// A null list skips the first pass and goes straight to the enabled indicators.
			if (customIndicatorBeans != null) {

				for (CustomIndicatorBean customIndicatorBean : customIndicatorBeans) {

					try {

						String binaryFullFileName = customIndicatorBean.getBinaryFullFileName();
						boolean hasConnectorClasses = isMQL(binaryFullFileName);

						if (hasConnectorClasses) {
							mqlIndicatorExist = true;
							break;
						}

						String sourceFullFileName = customIndicatorBean.getSourceFullFileName();
						boolean isMQLSourceFile = isMQLSourceFile(sourceFullFileName);

						if (isMQLSourceFile) {
							mqlIndicatorExist = true;
							break;
						}

					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}

				}
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		if (!mqlIndicatorExist) {

			try {
				// Then check the enabled indicators
				final SettingsStorage storage = (SettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
				List<EnabledIndicatorBean> enabledIndicators = storage.getEnabledIndicators();

				// There is no per-item try in this pass. A null list or any failing indicator ends
				// the pass; the exception is logged and the result stays false.
				for (EnabledIndicatorBean enabledIndicatorBean : enabledIndicators) {

					String binaryFullFileName = enabledIndicatorBean.getBinaryFullFileName();
					boolean hasConnectorClasses = isMQL(binaryFullFileName);

					if (hasConnectorClasses) {
						mqlIndicatorExist = true;
						break;
					}

					String sourceFullFileName = enabledIndicatorBean.getSourceFullFileName();
					boolean isMQLSourceFile = isMQLSourceFile(sourceFullFileName);

					if (isMQLSourceFile) {
						mqlIndicatorExist = true;
						break;
					}
				}

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}

		return mqlIndicatorExist;
	}

	/**
	 * A null wrapper gives false; otherwise only the wrapper's binary file is tested, never its
	 * source.
	 */
	public static boolean isMQL(CustIndicatorWrapper custIndicatorWrapper) {
		boolean mql = false;

		if (custIndicatorWrapper == null) {
			return false;
		}

		File binaryFile = custIndicatorWrapper.getBinaryFile();
		mql = isMQL(binaryFile);

		return mql;
	}

	public static boolean isMQLFiles(List<File> fileList) {
		boolean mql = false;

		try {

			if (fileList == null) {
				return false;
			}

			for (File file : fileList) {

				if (isMQL(file)) {
					mql = true;
					break;
				}

			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mql;
	}

	/**
	 * The name is trimmed first, so "  name  " is looked up as "name"; a null or blank name gives
	 * false without touching the file system.
	 */
	public static boolean isMQL(String binaryFullFileName) {
		boolean mql = false;

		try {

			if (binaryFullFileName != null) {
				binaryFullFileName = binaryFullFileName.trim();
			}

			if (binaryFullFileName == null || binaryFullFileName.isEmpty()) {
				return false;
			}

			File binaryFile = new File(binaryFullFileName);
			mql = isMQL(binaryFile);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mql;
	}

	/**
	 * True only when the file exists and loads as a JFXPack reporting converter files; a load
	 * failure is logged and counts as false.
	 */
	public static boolean isMQL(File binaryFile) {
		boolean mql = false;

		try {

			if (binaryFile == null || !binaryFile.exists()) {
				return false;
			}

			JFXPack jfxPack = JFXPack.loadFromPack(binaryFile);

			boolean hasConnectorClasses = jfxPack != null && jfxPack.hasConverterFiles();
			mql = hasConnectorClasses;

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mql;
	}

	public static boolean isMQLSourceFile(String sourceFullFileName) {
		boolean mql = false;

		try {

			if (sourceFullFileName != null) {
				sourceFullFileName = sourceFullFileName.trim();
			}

			if (sourceFullFileName == null || sourceFullFileName.isEmpty()) {
				return false;
			}

			File sourceFile = new File(sourceFullFileName);
			mql = isMQLSourceFile(sourceFile);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mql;
	}

	/**
	 * Only existing files count, so a path to a deleted .mq4 file gives false. The extension
	 * comparison ignores case: "Robot.MQ5" yields "MQ5" and matches, while a name without a dot
	 * yields an empty extension and does not.
	 */
	public static boolean isMQLSourceFile(File sourceFile) {
		boolean mql = false;

		try {

			if (sourceFile == null || !sourceFile.exists()) {
				return false;
			}

			String sourceFileName = sourceFile.getName();

			if (sourceFileName == null || sourceFileName.isEmpty()) {
				return mql;
			}

			String sourceFileExtension = Files.getFileExtension(sourceFileName);

			if ("mq4".equalsIgnoreCase(sourceFileExtension) || "mq5".equalsIgnoreCase(sourceFileExtension)) {
				return true;
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return mql;
	}

	/**
	 * Strategies are checked first; indicators are checked only when no strategy matched.
	 */
	public static boolean isMQLResourceExist() {
		return isMQLStrategyExist() || isMQLIndicatorExist();
	}

}
