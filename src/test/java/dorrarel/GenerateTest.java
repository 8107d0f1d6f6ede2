/*
 * Exercises mbook generation through a MainFrame: the checks that refuse to generate, the failures
 * when the export can't be written, and the output of each generate type. Section folders are made
 * in a temporary directory, and a cover image, a cover movie and options are set before
 * generating. The written folder and zip are then read back and compared with the expected entries
 * and BookInfo.xml values.
 */
package dorrarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dorrarel.ui.MainFrame;

class GenerateTest {

	@TempDir
	File dir;

	/**
	 * The entries of an export, in the order the zip's sorted names take before the folder prefix
	 * is added; the cover becomes cover.jpg beside medium.jpg and thumb.jpg, whatever its own file
	 * name.
	 */
	private static final String[] EXPORTED = { "BookInfo.xml", "a.section/SectionInfo.xml", "b.section/SectionInfo.xml",
			"b.section/pages/1.html", "cover.jpg", "medium.jpg", "movie.avi", "thumb.jpg" };

	/**
	 * Returns the message that generating into target ends with; target has no suffix, and the
	 * output is expected as target.mBook and target.mBook.zip.
	 */
	private static String generate(MainFrame frame, File target) throws Exception {
		Ui.press(frame, "mBtnGenerate");
		Ui.choose(target);
		return Ui.message();
	}

	@Test
	void generateRefusesWithoutSectionsFoldersOrCoverAndReportsAFailure() throws Exception {
		MainFrame frame = Ui.start();
		Ui.press(frame, "mBtnGenerate");
		assertEquals("SectionTable is empty.", Ui.message());

		File gone = Ui.section(dir, "gone.section", "Gone", "1");
		Ui.add(frame, gone);
		Files.delete(new File(gone, "SectionInfo.xml").toPath());
		Files.delete(gone.toPath());
		Ui.press(frame, "mBtnGenerate");
		assertEquals("\"" + gone.getAbsolutePath() + "\" Section is not exists.", Ui.message());

		Ui.section(dir, "gone.section", "Gone", "1");
		Ui.press(frame, "mBtnGenerate");
		assertEquals("CoverImage is not exists.", Ui.message());
		// None of the refused runs has written anything into the temporary directory.
		assertEquals("[gone.section]", Arrays.toString(dir.list()));

		// An export that can't be written says so.
		File cover = new File(dir, "cover.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", cover);
		Ui.press(frame, "mBtnCoverImage");
		Ui.choose(cover);
		// A target beneath a regular file can't be made.
		assertTrue(generate(frame, new File(cover, "out")).endsWith("Generate fail"));
		// A folder standing where BookInfo.xml should go keeps that file from being written.
		new File(dir, "out.mBook/BookInfo.xml").mkdirs();
		assertTrue(generate(frame, new File(dir, "out")).endsWith("Generate fail"));
	}

	@Test
	void generateWritesTheZipAndOrTheFolderByTypeWithTheOptions() throws Exception {
		MainFrame frame = Ui.start();
		File b = Ui.section(dir, "b.section", "B", "1");
		new File(b, "pages").mkdir();
		Files.writeString(new File(b, "pages/1.html").toPath(), "<p>1</p>");
		Ui.add(frame, Ui.section(dir, "a.section", "A", "2"), b);
		File cover = new File(dir, "picture.png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB), "png", cover);
		Ui.press(frame, "mBtnCoverImage");
		Ui.choose(cover);
		File movie = new File(dir, "movie.avi");
		Files.writeString(movie.toPath(), "movie");
		Ui.press(frame, "mBtnCoverMovie");
		Ui.choose(movie);

		JTextField iapId = Ui.field(frame, "mTfIapId");
		JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, iapId);
		assertEquals("Options", tabs.getTitleAt(tabs.indexOfComponent(iapId.getParent())));
		Ui.edt(() -> {
			iapId.setText("book.iap");
			((JTextField) Ui.field(frame, "mTfBookTitle")).setText("The Book");
			((JCheckBox) Ui.field(frame, "mCbBlockAllWebBoxes")).setSelected(true);
			return null;
		});

		JComboBox<?> type = Ui.field(frame, "mCbGenerateType");
		// Indexes 0, 1 and 2 are Only_Zip, Only_Folder and Both, so only index 1 leaves no zip and
		// only index 0 no folder; the message names the folder even when none is kept.
		for (int i = 0; i < 3; i++) {
			final int index = i;
			Ui.edt(() -> { type.setSelectedIndex(index); return null; });
			File folder = new File(dir, "out" + i + ".mBook");
			File zip = new File(dir, "out" + i + ".mBook.zip");
			assertEquals("To " + folder + "\nGenerate Complete", generate(frame, new File(dir, "out" + i)));
			assertEquals(i != 1, zip.exists());
			assertEquals(i != 0, folder.exists());
			if (zip.exists()) {
				ArrayList<String> entries = new ArrayList<String>();
				try (ZipFile zipFile = new ZipFile(zip)) {
					zipFile.stream().forEach(entry -> entries.add(entry.getName()));
				}
				Collections.sort(entries);
				// Each name before a comma or ] gains the folder prefix, so "[BookInfo.xml,"
				// becomes "[out0.mBook/BookInfo.xml," for index 0.
				assertEquals(Arrays.toString(EXPORTED).replaceAll("([^ \\[]+)([,\\]])", folder.getName() + "/$1$2"), entries.toString());
			}
		}

		File folder = new File(dir, "out2.mBook");
		// From the 200x100 cover, medium.jpg must be 100 wide, half of 200, and thumb.jpg 25 high,
		// a quarter of 100.
		assertEquals(100, ImageIO.read(new File(folder, "medium.jpg")).getWidth());
		assertEquals(25, ImageIO.read(new File(folder, "thumb.jpg")).getHeight());
		assertEquals("movie", Files.readString(new File(folder, "movie.avi").toPath()));
		NSDictionary bookInfo = (NSDictionary) PropertyListParser.parse(new File(folder, "BookInfo.xml"));
		assertEquals("[a.section, b.section]", Arrays.toString(((NSArray) bookInfo.objectForKey("Sections")).getArray()));
		// BlockWebbox reads 1 from the ticked box, PageCurling 0 from the box left as it was, and
		// CoverMovie is the chosen path as given.
		assertEquals("The Book|book.iap|1|0|" + movie.getPath(), bookInfo.objectForKey("BookTitle") + "|" + bookInfo.objectForKey("iOSInAppID")
				+ "|" + bookInfo.objectForKey("BlockWebbox") + "|" + bookInfo.objectForKey("PageCurling") + "|" + bookInfo.objectForKey("CoverMovie"));

		// The options set for generating are expected in a saved .bind as well.
		Ui.press(frame, "menuItem_saveBind");
		Ui.choose(new File(dir, "book"));
		File bind = new File(dir, "book.bind");
		Ui.waitFor(bind::exists);
		NSDictionary saved = (NSDictionary) PropertyListParser.parse(bind);
		assertEquals("book.iap|1|" + movie.getPath(), saved.objectForKey("iOSInAppID") + "|" + saved.objectForKey("BlockWebbox") + "|" + saved.objectForKey("CoverMovie"));
	}
}
