/*
 * Checks the program's start-up: the version option prints the version, and a second binder window
 * can be opened and closed without the first one closing.
 */
package dorrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import dorrarel.ui.MainFrame;

class AppTest {

	@Test
	void versionIsPrinted() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		// The real System.out is put back in finally, so a throwing main can't leave output
		// redirected for later tests.
		try {
			Main.main(new String[] { "-version" });
		} finally {
			System.setOut(out);
		}
		// Exactly the version is expected, with no line end.
		assertEquals("1.1.10", printed.toString());
	}

	@Test
	void startsABinderAndNewBindOpensAnother() throws Exception {
		MainFrame first = Ui.start();
		assertEquals("mbook Binder", first.getTitle());
		assertNotNull(first.getIconImage());

		MainFrame second = Ui.opened(MainFrame.class, () -> Ui.press(first, "menuItem_newBind"));
		// Each window has a binder of its own.
		assertNotSame(first.getBinder(), second.getBinder());

		// Closing one of two binders only disposes it; the program goes on.
		Ui.edt(() -> { second.dispose(); return null; });
		assertFalse(second.isDisplayable());
		assertTrue(first.isShowing());
	}
}
