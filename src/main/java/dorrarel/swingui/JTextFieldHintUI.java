package dorrarel.swingui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * A text field UI that paints a hint in the given colour while the component's text is empty.
 */
public class JTextFieldHintUI extends BasicTextFieldUI {

	private String mHint;
	private Color mColor;

	public JTextFieldHintUI(String hint, Color color) {
		mHint = hint;
		mColor = color;
	}

	@Override
	protected void paintSafely(Graphics g) {
		super.paintSafely(g);
		JTextComponent component = getComponent();
		if (component.getText().isEmpty() && mHint != null) {
			Insets insets = component.getInsets();
			g.setColor(mColor);
			g.drawString(mHint, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
