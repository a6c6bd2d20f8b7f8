package briritec.utils;

public class StringUtils
{
	public static String padRight(String s, int length, char c)
	{
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length)
			sb.append(c);
		return sb.toString();
	}
}
