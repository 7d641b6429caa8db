// Stand-in for the maker's in-house framework class kairo.android.util.Strings (no registry serves it).
package kairo.android.util;

import java.util.Vector;

public final class Strings {
	/** Replaces each <n> in text with the n-th tab-separated field of param. */
	public static String format(String text, String param) {
		String[] fields = split(param, "\t");
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			int end = text.indexOf('>', i);
			if (text.charAt(i) == '<' && end > i + 1 && isNumber(text.substring(i + 1, end))) {
				int n = Integer.parseInt(text.substring(i + 1, end));
				if (n < fields.length) {
					sb.append(fields[n]);
					i = end + 1;
					continue;
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}

	private static boolean isNumber(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		}
		return true;
	}

	/** Splits s at each sep; trim trims each part, skipEmpty drops empty parts. */
	public static String[] split(String s, String sep, boolean trim, boolean skipEmpty) {
		Vector parts = new Vector();
		int start = 0;
		while (true) {
			int end = s.indexOf(sep, start);
			String part = s.substring(start, end < 0 ? s.length() : end);
			if (trim)
				part = part.trim();
			if (!skipEmpty || part.length() > 0)
				parts.addElement(part);
			if (end < 0)
				break;
			start = end + sep.length();
		}
		String[] a = new String[parts.size()];
		parts.copyInto(a);
		return a;
	}

	public static String[] split(String s, String sep) {
		return split(s, sep, false, false);
	}
}
