/*
 * Declares ten package-private string constants, each one holding the identical literal "FAKE1",
 * whatever its name.
 */
package com.dalralix.dds2.greed.util.logging;

public class TempFileToCheckJNLPUpdateAvailableByLength {

	static final String FAKE1 = "FAKE1";
	static final String FAKE2 = "FAKE1";
	static final String FAKE3 = "FAKE1";
	static final String FAKE4 = "FAKE1";
	static final String FAKE5 = "FAKE1";
	static final String FAKE6 = "FAKE1";
	static final String FAKE7 = "FAKE1";
	static final String FAKE8 = "FAKE1";
	static final String FAKE9 = "FAKE1";
	static final String FAKE0 = "FAKE1";
}
