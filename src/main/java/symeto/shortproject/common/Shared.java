/*
 * Static helpers for text display and parsing: shortening a string with a middle ellipsis either
 * by character count or by width measured with a Paint, swapping spaces and hyphens for
 * non-breaking forms, building a styled header-plus-message span from color and dimension
 * resources, cutting multi-line text to its first line, and null-tolerant parsing, comparing and
 * splitting of strings. The methods share no state and can be called in any order, and most return
 * a neutral value for null input.
 */
package symeto.shortproject.common;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;

import symeto.shortproject.R;

public class Shared
{
    public static final int MINUTES_IN_HOUR = 60;
    public static final int MINUTES_IN_DAY = 1440;

    public static String ellipsize(String s, int maxSize)
    {
    	return ellipsize(s, maxSize, '\u2026');
    }
    
    /**
     * Keeps a head and a tail around the marker, and the result is maxSize-1 characters long.
     * Example: length 20 and maxSize 10 give sub1 5, so five head characters plus the tail from
     * index 17 (three characters) make nine characters in all. Null or short strings come back
     * unchanged.
     */
    public static String ellipsize(String s, int maxSize, char c)
    {
        if(s != null && s.length()>maxSize)
        {
            int sub1 = maxSize/2;
            String s1 = s.substring(0, sub1);
            String s2 = s.substring(s.length()-maxSize+sub1+2);
            s = s1 + c + s2;
        }
        return s;
    }
    
    /**
     * breakText measures forward from the start and returns how many characters fit within
     * textWidth; the widths array only receives the measured width.
     */
    public static int getMaxChars(String text, float textWidth, Paint paint)
    {
    	float[] widths = new float[1];
		return paint.breakText(text, true, textWidth, widths);
    }
    
    /**
     * Returns null for null text, for a non-positive width, or when at most two characters fit.
     * Otherwise it keeps sub1-1 characters on each side of an ellipsis: for example, 9 fitting
     * characters give sub1 4, so three plus three plus the ellipsis make seven characters.
     */
    public static String ellipsizeTooLong(String text, float textWidth, Paint paint)
    {
        if(text == null || textWidth <= 0)
        	return null;
    	int maxIdx = getMaxChars(text, textWidth, paint);
    	if(maxIdx == text.length())
        	return text;
        else if(maxIdx <= 2)
        	return null;
        
        int sub1 = maxIdx/2;
        String s1 = text.substring(0, sub1-1);
        String s2 = text.substring(text.length()-sub1+1);
        String candidate = s1 + '\u2026' + s2;
        
        // Character widths vary, so the candidate is measured again; if it still overflows, one
        // more character is dropped from each side and that result is returned without measuring.
        if(getMaxChars(candidate, textWidth, paint) == candidate.length())
        	return candidate;
        
        s1 = text.substring(0, sub1-2);
        s2 = text.substring(text.length()-sub1+2);
        candidate = s1 + '\u2026' + s2;
        
        return candidate;
    }
    
    public static float getTextLength(String text, Paint paint)
    {
    	if(text == null)
    		return 0;
    	return paint.measureText(text);
    }
    
    /**
     * Spaces become no-break spaces and hyphens become non-breaking hyphens, so a line break never
     * falls inside the text.
     */
    public static String setInsecable(String s)
    {
    	if(s == null)
    		return null;
        StringBuilder sb = new StringBuilder(s);
        for(int i=0; i < sb.length(); i++)
        {
            if(sb.charAt(i) == ' ')
            	sb.setCharAt(i, SP_INSEC);
            else if(sb.charAt(i) == '-')
            	sb.setCharAt(i, '\u2011');
        }
        return sb.toString();
    }
    
    final static char SP_INSEC = '\u00a0';
    
    public static SpannableString spanHeaderedText(Context ctxt, String header, CharSequence msg)
    {
    	int fmtColor = ctxt.getResources().getColor(R.color.HeaderTextColor);
    	// The header length is taken before msg is appended, so the italic, color and header-size
    	// spans cover only the header and the normal size covers the rest; with a null msg that
    	// last span is empty.
    	int end = header.length();
    	int headerSize = (int) ctxt.getResources().getDimension(R.dimen.header_text);
    	int textSize = (int) ctxt.getResources().getDimension(R.dimen.normal_text);
    	if(msg != null)
    		header += msg;
    	
    	SpannableString fmtString = new SpannableString(header);
    	fmtString.setSpan(new StyleSpan(Typeface.ITALIC), 0, end, 0); 
    	fmtString.setSpan(new ForegroundColorSpan(fmtColor), 0, end, 0);
    	fmtString.setSpan(new AbsoluteSizeSpan(headerSize), 0, end, 0);
    	fmtString.setSpan(new AbsoluteSizeSpan(textSize), end, fmtString.length(), 0);
    	return fmtString;    	
    }
    
    public static CharSequence packText(CharSequence seq)
    {
    	if(seq == null)
    		return null;
    	
    	String s = seq.toString();
		int idx = s.indexOf("\n");
		if(idx >= 0)
			return seq.subSequence(0, idx) + " .../";
		return seq;
    }
    
    public static boolean isMultilines(CharSequence seq)
    {
    	if(seq == null)
    		return false;
    	String s = seq.toString();
		int idx = s.indexOf("\n");
		if(idx >= 0)
			return true;
		return false;
    }
    
    /**
     * Null or blank input yields 0, while text that fails to parse is traced and yields null, so
     * callers must check for null.
     */
    public static Integer number(String str)
    {
    	if(str == null)
    		return 0;

    	str = str.trim();
    	if(str.length() == 0)
    		return 0;
    	
    	try{
    		return Integer.parseInt(str);
    	}
    	catch(NumberFormatException e)
    	{
    		Debug.trace("NumberFormatexception for : " +  str + " - msg " + e.getLocalizedMessage());
    	}
    	return null;
    }
    
    public static int positiveNumber(String str)
    {
    	Integer n = number(str);
    	return (n == null || n < 0) ? -1 : n;
    }
    
   
    /**
     * Null and empty strings count as equal to each other.
     */
    public static boolean equals(String s1, String s2)
    {
    	boolean b1 = s1 == null || s1.length() == 0;
    	boolean b2 = s2 == null || s2.length() == 0;
    	if(b1 || b2)
    		return b1 == b2;
    	
    	return s1.equals(s2);
    }
    
    public static boolean isNullOrEmpty(String str)
    {
    	return str == null ||str.length() == 0 || str.trim().length() == 0;
    }
    
    public static int compare(String s1, String s2)
    {
    	// Null sorts before any string, and two nulls compare equal.
    	if(s1 == null)
    		return  (s2 == null) ? 0 : -1;
    	else if(s2 == null)
    		return 1;
    	
    	return s1.compareTo(s2);
    }
    
    /**
     * Splits on ';' and adds the text before each separator, so "a;b;" gives [a, b] and ";;" gives
     * two empty strings; a string without a separator gives an empty list.
     */
    public static ArrayList<String> extractStrings(String s)
    {
    	String seperator = ";";
    	ArrayList<String> list = new ArrayList<String>();
    	int start = s.indexOf(seperator);
    	int begin = 0;
    	while(start >= 0)
		{
    		String word = s.substring(begin, start);
    		begin = start+1;
    		list.add(word);
    		
    		start = s.indexOf(seperator, begin);
		}
    	
    	return list;
    }
    
    /**
     * Splits the same way as the ';' version, with the separator given by the caller.
     */
    public static ArrayList<String> extractStrings(String s, char separator)
    {
    	ArrayList<String> list = new ArrayList<String>();
    	int start = s.indexOf(separator);
    	int begin = 0;
    	while(start >= 0)
		{
    		String word = s.substring(begin, start);
    		begin = start+1;
    		list.add(word);
    		
    		start = s.indexOf(separator, begin);
		}
   	
    	return list;
    }
}
