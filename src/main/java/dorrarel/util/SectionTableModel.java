/*
 * Swing table model showing the binder's section list, one row per section with name, title, page
 * count, page size and version. Row edits, sorting and reordering act on the list fetched from
 * binder.getArySectionData(), and initRow and clear fetch that list again. After a reorder,
 * reorderEnd rebuilds the binder's TOC list so that TOC entries follow the new section order.
 * removeRowWithCheckTocAry likewise asks the binder to drop the removed section's TOC entries.
 */
package dorrarel.util;

import java.util.ArrayList;
import java.util.Collections;

import dorrarel.DorraRel;
import dorrarel.data.SectionData;
import dorrarel.data.TocData;

public class SectionTableModel extends multiReorderableTableModel {

	private String[] tableColumn = {"Section Name", "Section Title", "Pages", "PagesSize", "Version"};
	private ArrayList<SectionData> linkedArySectionData;
	private DorraRel binder;
	
	public SectionTableModel(DorraRel binder) {
		this.binder = binder;
		linkedArySectionData = binder.getArySectionData();
		fireTableDataChanged();
	}
	
	public void initRow(){
		linkedArySectionData = binder.getArySectionData();
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		return tableColumn[column];
	}

	@Override
	public int getColumnCount() {
		return tableColumn.length;
	}

	@Override
	public int getRowCount() {
		return linkedArySectionData.size();
	}

	public SectionData getRowAt(int row){
		return linkedArySectionData.get(row);
	}
	
	@Override
	public Object getValueAt(int row, int col) {

		SectionData retSection = linkedArySectionData.get(row);

		switch (col) {
		case 0:
			return retSection.getName();
		case 1:
			return retSection.getTitle();
		case 2:
			return retSection.getNumberOfPages();
		case 3:
			return retSection.getPageSize();
		case 4:
			return retSection.getVersion();
		}
		return null;
	}

	/**
	 * Returns the section names in their current row order as a new list.
	 */
	@Override
	public Object CloneRow() {
		ArrayList<String> exSectionNameAry = new ArrayList<String>();
		for (SectionData sectionData : linkedArySectionData) {
			exSectionNameAry.add(sectionData.getName());
		}
		return exSectionNameAry;
	}

	/**
	 * Groups TOC entries by section in row order, keeping each section's entries in their original
	 * relative order. Example: sections [B, A] with TOC [A1, B1, A2] give [B1, A1, A2]. TOC
	 * entries whose section name matches no row are dropped, and exObj is not used.
	 */
	@Override
	public void reorderEnd(Object exObj) {
		ArrayList<TocData> newTocAry = new ArrayList<TocData>();
		for (SectionData sectionData : linkedArySectionData) {
			for (TocData tocData : binder.getAryTocData()) {
				if(sectionData.getName().equals(tocData.getSectionName())){
					newTocAry.add(tocData);
				}
			}
		}
		binder.setAryTocData(newTocAry);
		fireTableDataChanged();
	}

	/**
	 * The row is appended, so the inserted index is the new last index, size - 1.
	 */
	public void addRow(SectionData sectionData) {
		linkedArySectionData.add(sectionData);
		int index = linkedArySectionData.size()-1;
		fireTableRowsInserted(index, index);
	}
	
	public void addRowAt(Object sectionData, int index) {
		linkedArySectionData.add(index, (SectionData) sectionData);
		fireTableRowsInserted(index, index);
	}

	public void removeRow(int targetIndex) {
		linkedArySectionData.remove(targetIndex);
		fireTableRowsDeleted(targetIndex, targetIndex);
	}

	/**
	 * Besides removing the row, this asks the binder to remove TOC entries carrying the removed
	 * section's name, so the TOC does not point at a missing section.
	 */
	public void removeRowWithCheckTocAry(int targetIndex) {
		String removeSectionName = linkedArySectionData.remove(targetIndex).getName();
		binder.removeTocItemBySectionName(removeSectionName);
		fireTableRowsDeleted(targetIndex, targetIndex);
	}

	/**
	 * Matching is by path, not by section name. Returns true if any row has the same path.
	 */
	public boolean checkContainsSectionName(SectionData sectiondata) {
		boolean retVal = false;
		for (SectionData tmpSectionData : linkedArySectionData) {
			if(tmpSectionData.getPath().equals(sectiondata.getPath())){
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Only the first row with an equal path is replaced. The table is refreshed once and the loop
	 * stops there.
	 */
	public void replaceSectionData(SectionData sectionData){
		for (SectionData tmpSectionData : linkedArySectionData) {
			if(tmpSectionData.getPath().equals(sectionData.getPath())){
				int replaceSectionIndex = linkedArySectionData.indexOf(tmpSectionData);
				linkedArySectionData.set(replaceSectionIndex, sectionData);
				System.out.println("ex  : "+tmpSectionData.toString());
				System.out.println("new : "+sectionData.toString());
				fireTableDataChanged();
				break;
			}
		}
	}

	public void clear() {
		linkedArySectionData  = binder.getArySectionData();
		fireTableDataChanged();
	}

	@Override
	public void printDebug() {
		System.out.println("============================");
		for(int i=0; i< linkedArySectionData.size(); i++){
			System.out.println(i+"_"+linkedArySectionData.get(i).getName());
		}
	}

	/**
	 * Order comes from SectionData's natural ordering, so SectionData must be Comparable.
	 */
	public void sort() {
		Collections.sort(linkedArySectionData);
		fireTableDataChanged();
	}

}
