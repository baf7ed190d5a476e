/*
 * Standalone entry point that shortens a sample platform name to at most maxIndex characters
 * without ending on a partial word. It then URL-encodes the result as UTF-8 and prints it to
 * standard error.
 */
package com.dalralix.dds2.greed.remotelog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyTest {

	public static void main(String[] args) throws UnsupportedEncodingException {
		String platformType = "Atom8 Trader Pr ooooooo";		
		int maxIndex=15;
        // Shorten to maxIndex characters, dropping a word cut in the middle
        if (platformType.length()>maxIndex){
        	// A non-whitespace character at the cut position means a word would be split. Here
        	// index 15 is a space, so the prefix "Atom8 Trader Pr" is kept unchanged.
        	boolean trancate = !Character.isWhitespace(platformType.charAt(maxIndex));
        	platformType = platformType.substring(0, maxIndex);
        	if (trancate){
        		int index = platformType.lastIndexOf(" ");
        		// If the prefix has no space, or only a leading one, the raw cut prefix is kept.
        		if (index>0){
        			platformType = platformType.substring(0, index);
        		}
        	}
        }
        // Spaces encode as plus signs, so the example prints Atom8+Trader+Pr.
        platformType = URLEncoder.encode(platformType,"UTF-8");
        System.err.println(platformType);

	}

}
