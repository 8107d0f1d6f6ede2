package dorrarel.util;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;

import dorrarel.DorraRel;
import dorrarel.data.SectionData;
import dorrarel.data.SectionData.Item;

/**
 * Reads and writes the property lists of a section (SectionInfo.xml) and of an export
 * (BookInfo.xml).
 */
public class XmlParser {

	/**
	 * Reads a SectionInfo.xml. Name and Path come from the folder that holds the file; the other
	 * items from the root dictionary's entries of the same names, a missing one as "".
	 *
	 * @return the section, or null when the file can't be parsed
	 */
	public static SectionData parseSectionInfo(File sectionInfoXml) {
		try {
			NSDictionary root = (NSDictionary) PropertyListParser.parse(sectionInfoXml);
			SectionData sectionData = new SectionData();
			for (Item item : Item.values()) {
				NSObject value = root.objectForKey(item.name());
				sectionData.put(item, value == null ? "" : value.toString());
			}
			File sectionDir = sectionInfoXml.getAbsoluteFile().getParentFile();
			sectionData.put(Item.Name, sectionDir.getName());
			sectionData.put(Item.Path, sectionDir.getAbsolutePath());
			return sectionData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the section's items, but Name and Path, to SectionInfo.xml in its folder.
	 */
	public static void overWriteSectionInfo(SectionData sectionData) {
		NSDictionary root = new NSDictionary();
		for (Item item : Item.values()) {
			if (item != Item.Name && item != Item.Path) {
				root.put(item.name(), sectionData.get(item));
			}
		}
		try {
			PropertyListParser.saveAsXML(root, new File(sectionData.getPath() + File.separator + "SectionInfo.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the export folder and writes BookInfo.xml into it: the bind's entries, with Sections
	 * listing the names of the section folders in table order.
	 *
	 * @return the written file, or null when it can't be written
	 */
	public static File writeBookInfoXml(File exportDir, NSDictionary bind, DorraRel binder) {
		NSDictionary bookInfo = bind.clone();
		String[] sections = new String[binder.countArySectionData()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = binder.getArySectionData().get(i).getName();
		}
		bookInfo.put("Sections", sections);
		File bookInfoXml = new File(exportDir, "BookInfo.xml");
		try {
			exportDir.mkdirs();
			PropertyListParser.saveAsXML(bookInfo, bookInfoXml);
			return bookInfoXml;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
