package dorrarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

import dorrarel.data.SectionData;
import dorrarel.data.TocData;
import dorrarel.ui.MainFrame;

/**
 *
 * <code>DorraRel</code>
 *
 * Holds the section and TOC data of one binder and opens its main window.
 *
 */
public class DorraRel extends JPanel {
/* data */		
	// section data read from section list
	public ArrayList<SectionData> mArySectionData;
	
	// data of table(TOC)
	public ArrayList<TocData> mAryTocData;
	
/* UI */ 

	/**
	 * Main class initialize
	 */
	public DorraRel(){
		// The lists are created before MainFrame receives this panel, so they already exist when
		// the window is built.
		initialize();
		MainFrame window = new MainFrame("mbook Binder", this);
		window.setVisible(true);
		// Only the window is shown; this panel is a data holder and stays hidden.
		setVisible(false);
	}
	
	/**
	 * initialize members
	 */
	public void initialize() {
		mArySectionData = new ArrayList<SectionData>();
		mAryTocData = new ArrayList<TocData>();
	}
	
/* Utility */	

	/**
	 * count the number of section data
	 * but include duplicated data
	 */
	public int countArySectionData() {
		return mArySectionData.size();
	}
	
	/**
	 * total pages from section data
	 */
	public int countPageOfArySectionData() {
		int retPages = 0;
		for( SectionData tmpSectionData: mArySectionData ) {
			// The page count is stored as text, so a non-numeric value throws
			// NumberFormatException. An empty list gives 0.
			retPages += Integer.parseInt(tmpSectionData.getNumberOfPages());
		}
		return retPages;
	}
	
/* Getter/Setter */	

	public ArrayList<SectionData> getArySectionData(){
		// This returns the live list rather than a copy, so callers that change it change the
		// binder's data.
		return  this.mArySectionData;
	}
	
	public ArrayList<TocData> getAryTocData(){
		return  this.mAryTocData;
	}
	
	public void setArySectionData(ArrayList<SectionData> tmpArySectionData){
		this.mArySectionData = tmpArySectionData;
	}

	public void setAryTocData(ArrayList<TocData> tmpAryTocData){
		this.mAryTocData = tmpAryTocData;
	}

	/**
	 * remove every TOC item that refers to the given section
	 */
	public void removeTocItemBySectionName(String sectionName) {
		// Removal goes through the iterator, because removing from the list inside a for-each loop
		// throws ConcurrentModificationException.
		Iterator<TocData> it = mAryTocData.iterator() ;
		while(it.hasNext()) {
			TocData tocData = it.next();
			// Every matching item is removed, not only the first. Names are compared
			// case-sensitively.
			if( tocData.getSectionName().equals(sectionName))
				it.remove();
		}
	}	
	
	/**
	 * return mArySectionData as Map ArrayList
	 * 
	 * @return mArySectionData as Map ArrayList
	 */
	public ArrayList<Map<String,Object>> getMappedSectionAry(){
		ArrayList<Map<String,Object>> retAry = new ArrayList<Map<String,Object>>();
		for( SectionData sectionData : this.mArySectionData ) {
			retAry.add( convertSectionDataToMap(sectionData));
		}
		return retAry;
	}
	
	/**
	 * return Map only focus to path property 
	 *
	 * @return the map which have key : "Path" , value : section data path
	 */
	public Map<String, Object> convertSectionDataToMap(SectionData sectionData){
		Map<String, Object> retMap = new HashMap<String, Object>();
		// The key is the enum constant's name, and Path is the only entry.
		retMap.put( SectionData.Item.Path.name() , sectionData.get(SectionData.Item.Path) );
		return retMap;
	}

	/**
	 * return mAryTocData as Map ArrayList
	 * @return mAryTocData as Map ArrayList
	 */
	public ArrayList<Map<String,Object>> getMappedTocAry(){
		ArrayList<Map<String,Object>> retAry = new ArrayList<Map<String,Object>>();
		for( TocData tocData : this.mAryTocData ) {
			retAry.add( convertTocDataToMap(tocData) );
		}
		return retAry;
	}
	
	/**
	 * Toc Data's Map
	 * 
	 * @param tocData
	 */
	public Map<String, Object> convertTocDataToMap(TocData tocData){
		Map<String, Object> retMap = new HashMap<String, Object>();
		// These keys are fixed strings. The page index is stored under "PageNo".
		retMap.put( "Title" , tocData.getTitle() );
		retMap.put( "SectionName" , tocData.getSectionName() );
		retMap.put( "PageNo" , tocData.getPageIndex() );
		retMap.put( "Description" , tocData.getDescription() );
		
		return retMap;
	}
	
}
