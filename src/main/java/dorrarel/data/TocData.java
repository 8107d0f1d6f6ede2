package dorrarel.data;

/**
 * One item of the table of contents. The page index is 0-based and kept as text, as it is stored
 * under "PageNo" in a .bind file.
 */
public class TocData {

	private String mTitle = "";
	private String mSectionName = "";
	private String mPageIndex = "0";
	private String mDescription = "";

	public TocData() {
	}

	public TocData(String title, String sectionName, String pageIndex, String description) {
		mTitle = title;
		mSectionName = sectionName;
		mPageIndex = pageIndex;
		mDescription = description;
	}

	/**
	 * Sets one value by the key that DorraRel.convertTocDataToMap writes. Other keys are ignored.
	 */
	public void put(String key, String value) {
		switch (key) {
		case "Title": mTitle = value; break;
		case "SectionName": mSectionName = value; break;
		case "PageNo": mPageIndex = value; break;
		case "Description": mDescription = value; break;
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSectionName() {
		return mSectionName;
	}

	public void setSectionName(String sectionName) {
		mSectionName = sectionName;
	}

	public String getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(String pageIndex) {
		mPageIndex = pageIndex;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	@Override
	public TocData clone() {
		return new TocData(mTitle, mSectionName, mPageIndex, mDescription);
	}
}
