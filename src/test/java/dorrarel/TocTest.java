/*
 * Tests the table of contents: reordering sections by dragging, and editing the TOC in a TocFrame
 * opened from MainFrame, which stays disabled while it is open. Table rows show title, section and
 * a 1-based page, while the binder's TocData keeps a 0-based page index, so an item on a section's
 * first page reads 1 in the table and 0 in the binder. Edits reach the binder only when OK accepts
 * them; Cancel and a refused OK leave it as it was.
 */
package dorrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorrarel.data.TocData;
import dorrarel.ui.MainFrame;
import dorrarel.ui.TocFrame;
import dorrarel.util.TocDataTableModel;

class TocTest {

	@TempDir
	File dir;

	/**
	 * Each row as title|section|page, with the page as the table shows it.
	 */
	private static String rows(JTable table) throws Exception {
		return Ui.edt(() -> {
			ArrayList<String> rows = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
			}
			return rows.toString();
		});
	}

	/**
	 * The binder's TOC as title|section|page index|description.
	 */
	private static String toc(MainFrame frame) throws Exception {
		return Ui.edt(() -> {
			ArrayList<String> items = new ArrayList<String>();
			for (TocData toc : frame.getBinder().getAryTocData()) {
				items.add(toc.getTitle() + "|" + toc.getSectionName() + "|" + toc.getPageIndex() + "|" + toc.getDescription());
			}
			return items.toString();
		});
	}

	private MainFrame binderWithSections() throws Exception {
		MainFrame frame = Ui.start();
		Ui.add(frame, Ui.section(dir, "intro.section", "Intro", "3"), Ui.section(dir, "body.section", "Body", "2"));
		return frame;
	}

	private static TocFrame openToc(MainFrame frame) throws Exception {
		TocFrame toc = Ui.opened(TocFrame.class, () -> Ui.press(frame, "mBtnEditToc"));
		assertFalse(Ui.edt(frame::isEnabled));
		return toc;
	}

	/** Edits a cell as the table's editor does; a message that it shows may block. */
	private static void set(JTable table, String value, int row, int col) {
		SwingUtilities.invokeLater(() -> table.setValueAt(value, row, col));
	}

	/** Puts the text in the area as typing does: the description is taken on key release. */
	private static void type(JTextArea area, String text) throws Exception {
		Ui.edt(() -> {
			area.setText(text);
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
			return null;
		});
	}

	@Test
	void draggingSectionRowsReordersTheSectionsAndTheToc() throws Exception {
		MainFrame frame = Ui.start();
		JTable table = Ui.field(frame, "mSectionTable");
		Ui.add(frame, Ui.section(dir, "a.section", "A", "1"), Ui.section(dir, "b.section", "B", "1"), Ui.section(dir, "c.section", "C", "1"));
		frame.getBinder().setAryTocData(new ArrayList<TocData>(Arrays.asList(new TocData("A", "a.section", "0", ""),
				new TocData("B", "b.section", "0", ""), new TocData("C", "c.section", "0", ""))));
		Ui.edt(() -> { table.setRowSelectionInterval(0, 1); return null; });
		Ui.drag(table, 0, 3);
		// As TableRowTransferHandler works it, a drop at row 3 takes out row 1 and then row 0,
		// both above it, so the index falls from 3 to 1; A and B go back in at 1 and 2 behind C
		// and stay selected there.
		assertEquals("[c.section|C|1, a.section|A|1, b.section|B|1]", rows(table));
		assertEquals("[1, 2]", Arrays.toString(Ui.edt(table::getSelectedRows)));
		// The TOC items follow their sections into the new order.
		assertEquals("[C|c.section|0|, A|a.section|0|, B|b.section|0|]", toc(frame));
	}

	@Test
	void editTocNeedsASection() throws Exception {
		Ui.press(Ui.start(), "mBtnEditToc");
		assertEquals("No Section exist.", Ui.message());
	}

	@Test
	void importAllAndTheTitleAndPageEditsAreStoredByOk() throws Exception {
		MainFrame frame = binderWithSections();
		TocFrame tocFrame = openToc(frame);
		JTable table = Ui.field(tocFrame, "mTocTable");
		Ui.press(tocFrame, "mBtnLoadFromSectionList");
		// Importing makes one row per section, titled with the folder name less .section, on page
		// 1.
		assertEquals("[intro|intro.section|1, body|body.section|1]", rows(table));

		set(table, "Changed", 0, 0);
		Ui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		Ui.press(tocFrame, "mBtnTocReset");
		// Reset puts the selected row's title back to the imported one.
		assertEquals("[intro|intro.section|1, body|body.section|1]", rows(table));

		// The Remove field takes digits only.
		JTextField remove = Ui.field(tocFrame, "mTfRemoveTextLength");
		Ui.edt(() -> { remove.setText("2"); remove.replaceSelection("x"); return null; });
		// NumberDocFilter drops the x, leaving 2.
		assertEquals("2", Ui.edt(remove::getText));
		Ui.press(tocFrame, "mBtnRemoveFront");
		Ui.edt(() -> { remove.setText("1"); return null; });
		Ui.press(tocFrame, "mBtnRemoveBack");
		// Removing 2 characters at the front turns intro into tro and body into dy; removing 1 at
		// the back then gives tr and d.
		assertEquals("[tr|intro.section|1, d|body.section|1]", rows(table));

		// A description is kept while it has at most 20 characters.
		JTextArea description = Ui.field(tocFrame, "mTaDescription");
		type(description, "Short");
		// Short is kept for the selected row 0, but the 21-character text is not, so Short is what
		// OK stores.
		type(description, "twenty-one characters");

		set(table, "4", 0, 2);
		// intro.section has 3 pages, so page 4 is out of range.
		assertEquals("section Page index must be in 1 ~ 3. ", Ui.message());
		set(table, "3", 0, 2);
		Ui.press(tocFrame, "mBtnOk");
		// Page 3 is in range, but the first item must sit on page 1 of the first section.
		assertEquals("First TOC item Must be first section's first page", Ui.message());
		set(table, "1", 0, 2);

		Ui.press(tocFrame, "mBtnTocAdd");
		Ui.press(tocFrame, "mBtnOk");
		// A row just added has no section yet.
		assertEquals("Item not specified section exists.", Ui.message());
		set(table, "intro.section", 2, 1);
		Ui.press(tocFrame, "mBtnOk");
		// An intro.section item after a body.section one breaks the section order.
		assertEquals("Invalid TOC order", Ui.message());
		// No refused OK has touched the binder's TOC.
		assertEquals("[]", toc(frame));

		set(table, "body.section", 2, 1);
		set(table, "2", 2, 2);
		Ui.press(tocFrame, "mBtnOk");
		Ui.waitFor(() -> !tocFrame.isDisplayable() && frame.isEnabled());
		// Table pages 1, 1 and 2 are stored as 0, 0 and 1, and the added row keeps its default
		// title.
		assertEquals("[tr|intro.section|0|Short, d|body.section|0|, title|body.section|1|]", toc(frame));
	}

	@Test
	void cancelLeavesTheTocAsItWas() throws Exception {
		MainFrame frame = binderWithSections();
		frame.getBinder().setAryTocData(new ArrayList<TocData>(Arrays.asList(new TocData("Start", "intro.section", "0", ""))));
		TocFrame tocFrame = openToc(frame);
		JTable table = Ui.field(tocFrame, "mTocTable");
		Ui.press(tocFrame, "mBtnLoadFromSectionList");
		Ui.edt(() -> { table.setRowSelectionInterval(2, 2); return null; });
		Ui.drag(table, 2, 1);
		// The imported rows follow the existing Start item, and the drag has moved the last row up
		// to index 1.
		assertEquals("[Start|intro.section|1, body|body.section|1, intro|intro.section|1]", rows(table));

		// After "-" the description goes to no row until one is selected.
		Ui.press(tocFrame, "mBtnTocDel");
		JTextArea description = Ui.field(tocFrame, "mTaDescription");
		type(description, "x");
		assertEquals("", Ui.edt(() -> ((TocDataTableModel) table.getModel()).getRowAt(1).getDescription()));

		Ui.press(tocFrame, "mBtnCancel");
		Ui.waitFor(() -> !tocFrame.isDisplayable() && frame.isEnabled());
		// Cancel drops the import, the drag and the delete; the TOC is still the single Start
		// item.
		assertEquals("[Start|intro.section|0|]", toc(frame));
		assertTrue(Ui.edt(frame::isEnabled));
	}
}
