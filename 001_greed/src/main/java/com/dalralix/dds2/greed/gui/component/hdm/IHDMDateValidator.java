/*
 * Callback contract the date editor uses to check typed text and report range bounds.
 */
package com.dalralix.dds2.greed.gui.component.hdm;

import java.text.SimpleDateFormat;

interface IHDMDateValidator {

    void validateFromTo(Long from, Long to);

    boolean isDatePatternCorrect(String text, String maskPattern, char placeholder, SimpleDateFormat dateFormatter);

}
