/*
 * Turns raw news text into display markup. Each [FULLSTORYURL]...[/FULLSTORYURL] block, together
 * with its inner text, is replaced by the given replacement, or by an empty string when that is
 * null. The result is then converted with bbcode.
 */
package com.dalralix.dds2.greed.actions.news;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;

import org.apache.commons.lang3.StringUtils;

public class NewsStoryMessageUtils {
	public static String prepareTextNews(String newsContent, String fullStoryReplacement){

		fullStoryReplacement = StringUtils.defaultString(fullStoryReplacement);
		// The replacement goes through replaceAll, so $ and backslash in it act as group
		// references and escapes; for example, "$1" would keep the inner text.
		newsContent = newsContent.replaceAll("\\[FULLSTORYURL\\](.*?)\\[/FULLSTORYURL\\]", fullStoryReplacement);
		newsContent = GuiUtilsAndConstants.bbcode(newsContent);

		return newsContent;
	}
}
