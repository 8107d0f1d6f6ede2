/*
 * Drives the section side of MainFrame: adding section folders, deleting and sorting rows,
 * applying edits to a section's SectionInfo.xml, and saving and reloading a .bind. Each test makes
 * section folders under a temporary directory, works the frame's controls, and checks the section
 * table's columns, the Pages and Sections fields, the binder's section and TOC lists, and the
 * files written.
 */
package dorrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorrarel.data.TocData;
import dorrarel.swingui.JTextFieldHintUI;
import dorrarel.ui.MainFrame;

class SectionsTest {

	@TempDir
	File dir;

	private static String text(MainFrame frame, String field) throws Exception {
		return Ui.edt(() -> ((JTextField) Ui.field(frame, field)).getText());
	}

	/**
	 * Lists column col of every row, top to bottom, as in [a, b].
	 */
	private static String column(JTable table, int col) throws Exception {
		return Ui.edt(() -> {
			ArrayList<Object> values = new ArrayList<Object>();
			for (int row = 0; row < table.getRowCount(); row++) {
				values.add(table.getValueAt(row, col));
			}
			return values.toString();
		});
	}

	@Test
	void addsSectionFoldersAndRefusesTheSameFolderTwice() throws Exception {
		MainFrame frame = Ui.start();
		JTable table = Ui.field(frame, "mSectionTable");
		File intro = Ui.section(dir, "intro.section", "Intro", "3");
		Ui.add(frame, intro, Ui.section(dir, "body.section", "Body", "5"));

		// Columns 0 to 4 hold the folder name, title, page count, page size and version; both
		// sections here are expected to show 1024x768 and 1.0.
		assertEquals("[intro.section, body.section]", column(table, 0));
		assertEquals("[Intro, Body]", column(table, 1));
		assertEquals("[3, 5]", column(table, 2));
		assertEquals("[1024x768, 1024x768]", column(table, 3));
		assertEquals("[1.0, 1.0]", column(table, 4));
		// Pages is the sum of the page counts, 3 + 5 = 8, and Sections the number of sections.
		assertEquals("8", text(frame, "mTfPages"));
		assertEquals("2", text(frame, "mTfSections"));

		// Adding the same folder again is refused by its name.
		Ui.add(frame, intro);
		assertTrue(Ui.message().contains("\"intro.section\" SectionName is exists."));

		// A folder without SectionInfo.xml, and one whose SectionInfo.xml can't be parsed, add nothing.
		File broken = new File(dir, "broken.section");
		broken.mkdir();
		Files.writeString(new File(broken, "SectionInfo.xml").toPath(), "not a plist <");
		File empty = new File(dir, "empty");
		empty.mkdir();
		// Neither folder becomes a section: one has no SectionInfo.xml, and the other's fails to
		// parse, for which XmlParser.parseSectionInfo returns null.
		Ui.add(frame, empty, broken);
		assertEquals("2", text(frame, "mTfSections"));
		// The binder's own list must agree with the Sections field.
		assertEquals(2, frame.getBinder().countArySectionData());
	}

	@Test
	void deleteRemovesTheRowsAndTheirTocItems() throws Exception {
		MainFrame frame = Ui.start();
		JTable table = Ui.field(frame, "mSectionTable");
		Ui.add(frame, Ui.section(dir, "a.section", "A", "2"), Ui.section(dir, "b.section", "B", "4"),
				Ui.section(dir, "c.section", "C", "1"));
		// b.section has two TOC items, so deleting a and c must keep both of them.
		frame.getBinder().setAryTocData(new ArrayList<TocData>(Arrays.asList(new TocData("A", "a.section", "0", ""),
				new TocData("B", "b.section", "0", ""), new TocData("B2", "b.section", "1", ""), new TocData("C", "c.section", "0", ""))));

		// Rows 0 and 2, a.section and c.section, are selected together without the row between.
		Ui.edt(() -> { table.setRowSelectionInterval(0, 0); table.addRowSelectionInterval(2, 2); return null; });
		Ui.press(frame, "mBtnSectionDel");
		assertEquals("[b.section]", column(table, 0));
		// Only b.section's 4 pages are left.
		assertEquals("4", text(frame, "mTfPages"));
		assertEquals("1", text(frame, "mTfSections"));
		assertEquals("[b.section, b.section]", Ui.edt(() -> {
			ArrayList<String> names = new ArrayList<String>();
			frame.getBinder().getAryTocData().forEach(toc -> names.add(toc.getSectionName()));
			return names.toString();
		}));
		// The deleted rows leave no selection behind, so Section Info can't edit a deleted section.
		assertEquals(-1, Ui.edt(table::getSelectedRow));
		assertFalse(Ui.edt(((javax.swing.JButton) Ui.field(frame, "mBtnApplySectionChanged"))::isEnabled));
	}

	@Test
	void sortPutsTheRowsInNameOrder() throws Exception {
		MainFrame frame = Ui.start();
		JTable table = Ui.field(frame, "mSectionTable");
		Ui.add(frame, Ui.section(dir, "b.section", "B", "2"), Ui.section(dir, "c.section", "C", "2"),
				Ui.section(dir, "a.section", "A", "2"));
		// SectionData sorts by name, so the added order b, c, a becomes a, b, c.
		Ui.press(frame, "mBtnSectionSort");
		assertEquals("[a.section, b.section, c.section]", column(table, 0));
	}

	@Test
	void applyWritesTitleDescriptionAndThumbnailIntoTheSection() throws Exception {
		MainFrame frame = Ui.start();
		JTable table = Ui.field(frame, "mSectionTable");
		File section = Ui.section(dir, "a.section", "Old title", "2");
		// The thumb.jpg already in the folder is what the row shows until another picture is
		// chosen.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(section, "thumb.jpg"));
		File picture = new File(dir, "picture.png");
		ImageIO.write(new BufferedImage(20, 40, BufferedImage.TYPE_INT_ARGB), "png", picture);
		Ui.add(frame, section);

		// Selecting the row shows its title and description as hints and its thumb.jpg.
		Ui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		JTextField title = Ui.field(frame, "mTfSectionTitle");
		JLabel thumbnail = Ui.field(frame, "mLbSectionThumbnail");
		// Title and description appear as hints through JTextFieldHintUI, so the field's own text
		// stays empty.
		assertInstanceOf(JTextFieldHintUI.class, Ui.edt(title::getUI));
		assertEquals("", text(frame, "mTfSectionTitle"));
		assertEquals(77, Ui.edt(() -> thumbnail.getIcon().getIconHeight()));

		Ui.press(frame, "mBtSectionThumbChange");
		Ui.choose(picture);
		// The icon height is polled until it changes from the old thumbnail's 77, and the new
		// picture's must then be 143.
		assertEquals(143, Ui.waitFor(() -> thumbnail.getIcon().getIconHeight() == 77 ? null : thumbnail.getIcon().getIconHeight()));
		Ui.edt(() -> {
			title.setText("New title");
			((javax.swing.JTextArea) Ui.field(frame, "mTaSectionDesc")).setText("A description of 25 chars");
			return null;
		});
		Ui.press(frame, "mBtnApplySectionChanged");
		assertEquals("\"a.section\" Section's Changes are applyed.", Ui.message());

		NSDictionary saved = (NSDictionary) PropertyListParser.parse(new File(section, "SectionInfo.xml"));
		assertEquals("New title", saved.objectForKey("Title").toString());
		// Only the first 20 of the 25 typed characters are stored, ending in the space after 25.
		assertEquals("A description of 25 ", saved.objectForKey("Description").toString());
		// The chosen PNG is stored as thumb.png, and the old thumb.jpg is removed.
		assertEquals("thumb.png", saved.objectForKey("SectionThumbnail").toString());
		assertEquals("2", saved.objectForKey("NumberOfPages").toString());
		// Items not edited are written back unchanged, while Path is never written, as
		// overWriteSectionInfo skips Name and Path.
		assertNull(saved.objectForKey("Path"));
		assertTrue(new File(section, "thumb.png").exists());
		assertTrue(!new File(section, "thumb.jpg").exists());
		// The table's title column follows the applied title.
		assertEquals("[New title]", column(table, 1));
	}

	@Test
	void saveAndOpenBindRestoresEveryField() throws Exception {
		MainFrame frame = Ui.start();
		Ui.add(frame, Ui.section(dir, "a.section", "A", "2"), Ui.section(dir, "b.section", "B", "3"));
		frame.getBinder().setAryTocData(new ArrayList<TocData>(Arrays.asList(new TocData("A", "a.section", "0", "first"),
				new TocData("B", "b.section", "2", ""))));
		// Each text field gets its own name plus value, so two fields swapped on loading would
		// show.
		String[] fields = { "mTfBookTitle", "mTfSubTitle", "mTfAuthor", "mTfPublisher", "mTfCoverImage", "mTfCoverMovie",
				"mTfIapId", "mTfIapStartPage" };
		Ui.edt(() -> {
			for (String field : fields) {
				((JTextField) Ui.field(frame, field)).setText(field + " value");
			}
			((javax.swing.JTextArea) Ui.field(frame, "mTaDescription")).setText("A book");
			((javax.swing.JRadioButton) Ui.field(frame, "mRbOrientation_Landscape")).setSelected(true);
			((javax.swing.JCheckBox) Ui.field(frame, "mCbPageCurling")).setSelected(true);
			return null;
		});
		Ui.press(frame, "menuItem_saveBind");
		Ui.choose(new File(dir, "book"));
		// The .bind suffix is expected to be added to the chosen name.
		File bind = new File(dir, "book.bind");
		Ui.waitFor(bind::exists);

		MainFrame other = Ui.start();
		Ui.press(other, "menuItem_loadBind");
		Ui.choose(bind);
		// Sections reading 2 marks the load as finished.
		Ui.waitFor(() -> ((JTextField) Ui.field(other, "mTfSections")).getText().equals("2"));
		for (String field : fields) {
			assertEquals(field + " value", text(other, field));
		}
		assertEquals("A book", Ui.edt(() -> ((javax.swing.JTextArea) Ui.field(other, "mTaDescription")).getText()));
		assertTrue(Ui.edt(() -> ((javax.swing.JRadioButton) Ui.field(other, "mRbOrientation_Landscape")).isSelected()));
		assertTrue(Ui.edt(() -> ((javax.swing.JCheckBox) Ui.field(other, "mCbPageCurling")).isSelected()));
		// Block All Web Boxes was never ticked and must stay unticked after loading.
		assertTrue(!Ui.edt(() -> ((javax.swing.JCheckBox) Ui.field(other, "mCbBlockAllWebBoxes")).isSelected()));
		// Pages is recounted from the loaded sections, 2 + 3 = 5.
		assertEquals("5", text(other, "mTfPages"));
		assertEquals("[a.section, b.section]", column(Ui.field(other, "mSectionTable"), 0));
		DorraRel binder = other.getBinder();
		assertEquals(new File(dir, "b.section").getAbsolutePath(), binder.getArySectionData().get(1).getPath());
		assertEquals(2, binder.getAryTocData().size());
		TocData second = binder.getAryTocData().get(1);
		// The 0-based page index comes back as the text 2, and an empty description stays empty.
		assertEquals("B|b.section|2|", second.getTitle() + "|" + second.getSectionName() + "|" + second.getPageIndex() + "|" + second.getDescription());
		assertEquals("first", binder.getAryTocData().get(0).getDescription());

		// A file that lacks a key leaves the form as it was, and a failed save says so.
		File broken = new File(dir, "broken.bind");
		// A .bind holding only BookTitle lacks every other key.
		NSDictionary partial = new NSDictionary();
		partial.put("BookTitle", "Broken");
		PropertyListParser.saveAsXML(partial, broken);
		Ui.press(other, "menuItem_loadBind");
		Ui.choose(broken);
		assertEquals("\"" + broken.getPath() + "\" Load fail.", Ui.message());
		// The refused load must not have put Broken into the title field.
		assertEquals("mTfBookTitle value", text(other, "mTfBookTitle"));
		Ui.press(other, "menuItem_saveBind");
		Ui.choose(new File(bind, "copy"));
		// book.bind is a regular file, so nothing can be saved beneath it; the message names the
		// path with .bind added.
		assertEquals("\"" + bind.getPath() + "/copy.bind\" Save fail.", Ui.message());

		// A section folder that is gone is left out.
		Files.delete(new File(dir, "b.section/SectionInfo.xml").toPath());
		Ui.press(other, "menuItem_loadBind");
		Ui.choose(bind);
		// With b.section's SectionInfo.xml gone, reloading the same .bind keeps only a.section.
		Ui.waitFor(() -> ((JTextField) Ui.field(other, "mTfSections")).getText().equals("1"));
		assertEquals("[a.section]", column(Ui.field(other, "mSectionTable"), 0));
	}
}
