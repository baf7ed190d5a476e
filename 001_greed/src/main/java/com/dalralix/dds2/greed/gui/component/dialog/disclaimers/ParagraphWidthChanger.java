/*
 * Sets the width attribute of HTML paragraph opening tags in a string to a given number.
 * changeParagraphWidth walks the tags matched by paragraphPattern from left to right. For each
 * tag, doChangeParagraphWidth tries an unquoted width=N, then a quoted width="N", and otherwise
 * inserts width=N before the tag's '>'. changeWidth does the digit replacement on a copy of the
 * whole text.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphWidthChanger {
    
    /**
     * Matches '<', optional spaces, 'p' and then the shortest run up to the next '>', across line
     * breaks. Closing tags such as </p> never match, because '/' follows '<'.
     */
    private final String paragraphRegex = "(?s)<\\s*p.*?>";
    private final Pattern paragraphPattern = Pattern.compile(paragraphRegex, Pattern.MULTILINE);
    
    private final String widthRegex1 = "width\\s*=\\s*([0-9]+)";
    private final Pattern widthPattern1 = Pattern.compile(widthRegex1, Pattern.MULTILINE);

    private final String widthRegex2 = "width\\s*=\\s*\"([0-9]+)\"";
    private final Pattern widthPattern2 = Pattern.compile(widthRegex2, Pattern.MULTILINE);
    
    
    public String changeParagraphWidth(String text, int newParagraphWidth) {
        
        
        Matcher matcher = paragraphPattern.matcher(text);
        // Text with no paragraph tag at all is an error rather than being returned unchanged.
        if (matcher.find() == false) {
            throw new RuntimeException("Cannot change the paragraph width, the paragraph not found.");
        }
        
        int currIndex = 0;
        while (true) {
            matcher = paragraphPattern.matcher(text);
            if (matcher.find(currIndex)) {
                currIndex = matcher.end(0);
            } else {
                return text;
            }
            String newText = doChangeParagraphWidth(matcher, text, newParagraphWidth);
            boolean same = newText.equals(text);
            text = newText; 
            // The loop ends at the first tag whose rewrite changes nothing, such as a tag already
            // holding the requested width, and any later tags stay as they are.
            if (same) {
                break;
            }
        }
        

        return text;
    }

    private String doChangeParagraphWidth(Matcher matcher, String originalText, int newParagraphWidth) {
        String paragraphText = matcher.group(0);
        int beginIndexIncluding = matcher.start(0);
        int endIndexExclusive = matcher.end(0);
        
        Matcher pMatcher = widthPattern1.matcher(paragraphText);
        String newText = changeWidth(pMatcher, beginIndexIncluding, endIndexExclusive, originalText, newParagraphWidth);
        if (newText == null) {
            pMatcher = widthPattern2.matcher(paragraphText);
            newText = changeWidth(pMatcher, beginIndexIncluding, endIndexExclusive, originalText, newParagraphWidth);
            
            if (newText == null) {
                // cannot change text with patterns -> forcibly add the parameter to the end of the paragraph declaration
                StringBuilder buf = new StringBuilder(originalText);
                // endIndexExclusive - 1 is the tag's '>', so <p align=x> becomes <p align=x
                // width=1200>.
                buf.insert(endIndexExclusive - 1, " width=" + newParagraphWidth);
                newText = buf.toString();
            }
        }
        
        return newText;
    }
    
    private String changeWidth(Matcher pMatcher, int pBeginIndexIncluding, int pEndIndexExclusive, String originalText, int newParagraphWidth) {
        if (pMatcher.find() == false) {
            return null;
        }
        int beginIndexIncluding = pMatcher.start(1);
        int endIndexExclusive = pMatcher.end(1);
        StringBuilder buf = new StringBuilder(originalText);
        // Group offsets are relative to the tag, so the tag's start is added. In main the tag
        // starts at 23 and 1000 lies at 25..29 inside it, so positions 48..52 of the text become
        // 1200.
        buf.replace(pBeginIndexIncluding + beginIndexIncluding, pBeginIndexIncluding + endIndexExclusive, newParagraphWidth + "");
        return buf.toString();
    }
    
    
    public static void main(String[] args) {
        try {
            
            int newParagraphWidth = 1200;

            String text = " jk jkh jkh kj kj<html><p align=\"justify\" width=1000>You are going to run a strategy that has full access </html>";
            
            ParagraphWidthChanger changer = new ParagraphWidthChanger();
            String newText = changer.changeParagraphWidth(text, newParagraphWidth);
            System.err.println(newText);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
