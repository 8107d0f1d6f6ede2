package dorrarel.data;

import java.util.EnumMap;

/**
 * One section of the binder, as read from its folder's SectionInfo.xml. Every value is kept as
 * text under its Item, and a value never set reads as an empty string.
 */
public class SectionData implements Comparable<SectionData> {

	/**
	 * Name and Path come from the section folder; the others are the entries of SectionInfo.xml.
	 */
	public enum Item {
		Name, Title, Description, NumberOfPages, PageSize, Version, Path, SectionThumbnail
	}

	private EnumMap<Item, String> mValues = new EnumMap<Item, String>(Item.class);

	public String get(Item item) {
		String value = mValues.get(item);
		return value == null ? "" : value;
	}

	public void put(Item item, String value) {
		mValues.put(item, value);
	}

	public String getName() {
		return get(Item.Name);
	}

	public String getTitle() {
		return get(Item.Title);
	}

	public String getDescription() {
		return get(Item.Description);
	}

	public String getNumberOfPages() {
		return get(Item.NumberOfPages);
	}

	public String getPageSize() {
		return get(Item.PageSize);
	}

	public String getVersion() {
		return get(Item.Version);
	}

	public String getPath() {
		return get(Item.Path);
	}

	public void setTitle(String title) {
		put(Item.Title, title);
	}

	public void setDescription(String description) {
		put(Item.Description, description);
	}

	public void setSectionThumbnail(String sectionThumbnail) {
		put(Item.SectionThumbnail, sectionThumbnail);
	}

	/**
	 * Sections sort by their name.
	 */
	@Override
	public int compareTo(SectionData other) {
		return getName().compareTo(other.getName());
	}

	@Override
	public String toString() {
		return mValues.toString();
	}
}
