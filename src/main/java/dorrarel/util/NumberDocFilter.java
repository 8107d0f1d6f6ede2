/*
 * Filters a document so that only text made wholly of digits gets in; any other insert or
 * replacement is dropped whole rather than trimmed to its digits.
 */
package dorrarel.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only digits into a document.
 */
public class NumberDocFilter extends DocumentFilter {

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		if (string.matches("\\d*")) {
			super.insertString(fb, offset, string, attr);
		}
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// A null text is a pure removal, so it is always let through.
		if (text == null || text.matches("\\d*")) {
			super.replace(fb, offset, length, text, attrs);
		}
	}
}
