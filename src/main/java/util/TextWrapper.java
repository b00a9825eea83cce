/*
 * Static helper that wraps text by measured font width.
 */
package util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	private TextWrapper() {
	}

	/** Splits text into lines no wider than width, also breaking at every newline marker. */
	public static Vector wrap(String text, Font font, int width, String newline) {
		Vector lines = new Vector();
		int start = 0;
		// Using <= also handles the segment after the last marker, so text ending in a marker
		// gives a trailing empty line.
		while (start <= text.length()) {
			int end = text.indexOf(newline, start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			int from = 0;
			for (int i = 1; i <= part.length(); i++) {
				// Breaks before the overflowing character, but never leaves a line empty: a
				// character wider than width stands alone.
				if (font.substringWidth(part, from, i - from) > width && i - 1 > from) {
					lines.addElement(part.substring(from, i - 1));
					from = i - 1;
				}
			}
			lines.addElement(part.substring(from));
			start = end + newline.length();
		}
		return lines;
	}
}
