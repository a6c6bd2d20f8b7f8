/*
 * Pads s with c to length through BasicFunctions.PaddString, flag false.
 */
package briritec.utils;

import functions.BasicFunctions;

public class StringUtils
{
	public static String padRight(String s, int length, char c)
	{
		return BasicFunctions.PaddString(s, String.valueOf(c), length, false);
	}
}
