/*
 * Fetches string resources through the Resources captured at construction, returned as is, with
 * one trailing space, or with the first character lowercased.
 */
package symeto.shortproject.common;

import android.content.res.Resources;

import symeto.shortproject.root.Global;

public class Tr 
{
	protected Resources res = Global.getResources();

	public String tr(int strId)
	{
		return res.getString(strId);
	}
	
	public String trSp(int strId)  // trailing space
	{
		return res.getString(strId) + " ";
	}
	
	public String trMin(int strId)  // lowercase first letter
	{
		String s = tr(strId);
		char c = Character.toLowerCase(s.charAt(0));
		return new String(new char[]{c}) + s.substring(1);
	}
	
}
