/*
 * Editable Swing table model over TOC entries that keeps two index-aligned lists, a baseline and a
 * working copy, both deep-cloned from the list passed to initRowData. The table shows and edits
 * the working copy, resetRow restores a row from the baseline, and getAllRows hands out a deep
 * clone of the working copy. Page numbers are stored 0-based but shown and entered 1-based, and
 * entered pages are checked against the section's page count from the binder. initRowData must run
 * before any row call, because both lists start null.
 */
package dorrarel.util;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import dorrarel.DorraRel;
import dorrarel.data.SectionData;
import dorrarel.data.TocData;

public class TocDataTableModel extends multiReorderableTableModel {

	private String[] tableColumn = {"Title", "Section Name", "Page No."};
	
	/**
	 * Baseline used by resetRow and by printDebugData to show which fields differ. It must stay
	 * index-aligned with tmpAryTocData.
	 */
	private ArrayList<TocData> originalAryTocData;
	private ArrayList<TocData> tmpAryTocData;
	
	private DorraRel binder;
	
	public TocDataTableModel(DorraRel binder) {
		this.binder = binder;
	}
	
	public void initRowData(ArrayList<TocData> targetAryTocData){
		originalAryTocData = cloneArrayList(targetAryTocData);
		tmpAryTocData = cloneArrayList(targetAryTocData);
		fireTableDataChanged();
	}
	
	/**
	 * Make deep clone of list
	 */
	private ArrayList<TocData> cloneArrayList(ArrayList<TocData> list){
		ArrayList<TocData> clone = new ArrayList<TocData>(list.size());
	    for(TocData item: list) clone.add(item.clone());
	    return clone;
	}
	
	@Override
	public Object CloneRow() {
		return null;
	}

	@Override
	public void reorderEnd(Object exObj) {
	}

	/**
	 * The baseline keeps the passed object and the working list gets a clone, so later cell edits
	 * do not change the baseline.
	 */
	public void addRow(TocData tmpTocData) {
		originalAryTocData.add(tmpTocData);
		tmpAryTocData.add(tmpTocData.clone());
		int index = originalAryTocData.size()-1;
		fireTableRowsInserted(index, index);
	}
	
	public void addRowAt(Object tocData, int index) {
		originalAryTocData.add(index, (TocData) tocData);
		tmpAryTocData.add(index, (TocData) tocData);
		fireTableRowsInserted(index, index);
	}
	
	/**
	 * Replaces the entry at targetIndex rather than inserting one, so the row count stays the
	 * same.
	 */
	public void insertRow(int targetIndex, TocData tmpTocData){
		originalAryTocData.set(targetIndex, tmpTocData);
		tmpAryTocData.set(targetIndex, tmpTocData.clone());
		fireTableRowsUpdated(targetIndex, targetIndex);
	}
	
	public TocData getRowAt(int targetIndex){
		return tmpAryTocData.get(targetIndex);
	}

	public void removeRow(int targetIndex) {
		originalAryTocData.remove(targetIndex);
		tmpAryTocData.remove(targetIndex);
		fireTableRowsDeleted(targetIndex, targetIndex);
	}
	
	/**
	 * Cuts the first size characters from every title longer than size, and keeps shorter or equal
	 * titles. Example: "01 Intro" with size 3 becomes "Intro". The edited object is stored in both
	 * lists, so the baseline takes the change too and resetRow will not undo it. A size of 0 or
	 * less changes nothing.
	 */
	public void removeTitleFront(int size) {
		if(size > 0){
			for (int i = 0; i < tmpAryTocData.size(); i++) {
				TocData tocData = tmpAryTocData.get(i);
				String tocTitle = tocData.getTitle();
				
				if(tocTitle.length() > size){
					tocTitle = tocTitle.substring(size);
				}
				tocData.setTitle(tocTitle);
				tmpAryTocData.set(i, tocData);
				originalAryTocData.set(i, tocData);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * Same as removeTitleFront but trims from the end: "Intro_v2" with size 3 becomes "Intro",
	 * since length 8 minus 3 gives substring(0, 5).
	 */
	public void removeTitleBack(int size) {
		if(size > 0){
			for (int i = 0; i < tmpAryTocData.size(); i++) {
				TocData tocData = tmpAryTocData.get(i);
				String tocTitle = tocData.getTitle();
				
				if(tocTitle.length() > size){
					tocTitle = tocTitle.substring(0, tocTitle.length() - size);
				}
				tocData.setTitle(tocTitle);
				tmpAryTocData.set(i, tocData);
				originalAryTocData.set(i, tocData);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * Puts a fresh clone of the baseline entry back, discarding the edits made to that row.
	 */
	public void resetRow(int targetIndex){
		tmpAryTocData.set(targetIndex, originalAryTocData.get(targetIndex).clone());
		fireTableRowsUpdated(targetIndex, targetIndex);
	}

	public ArrayList<TocData> getAllRows() {
		return cloneArrayList(tmpAryTocData);
	}

	@Override
	public int getColumnCount() {
		return tableColumn.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return tableColumn[column];
	}

	@Override
	public int getRowCount() {
		return tmpAryTocData.size();
	}
	
	@Override
	public Object getValueAt(int row, int col) {

		TocData retToc = tmpAryTocData.get(row);

		switch (col) {
		case 0:
			return retToc.getTitle();
		case 1:
			return retToc.getSectionName();
		case 2:
			// pageIndex is a 0-based string, so a stored "4" is shown as "5".
			return (Integer.parseInt(retToc.getPageIndex())+1)+"";
		}
		return null;
	}

	/**
	 * The class is taken from row 0, so this needs at least one row. Column 2 is always a String
	 * built by concatenation.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getValueAt(0, columnIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		System.out.println("Setting value at " + rowIndex + "," + columnIndex + " to " + aValue + " (an instance of " + aValue.getClass() + ")");
		
		// Edits go to the working copy only and leave the baseline untouched, which is what lets
		// resetRow revert a row.
		TocData retToc = tmpAryTocData.get(rowIndex);
		
		switch (columnIndex) {
		case 0:
			retToc.setTitle(aValue.toString());
			break;
		case 1:
			retToc.setSectionName(aValue.toString());
			break;
		// Input is 1-based and must be in 1..maxPage. It is stored 0-based. A section not found
		// gives maxPage -1 and is rejected. Non-numeric input is rejected as page 0.
		case 2:
			//if page over, re-check
			if(!retToc.getSectionName().equals("")){
				// Example: a section with 12 pages accepts 1 to 12. Entering 5 stores "4", while
				// entering 13 or "abc" shows the range message and returns before the cell update
				// is fired.
				int maxPage = getMaxPage(retToc.getSectionName());
				int tmpPage = 0;
				try {
					tmpPage = Integer.parseInt(aValue.toString().trim());
				} catch (NumberFormatException e) {}
				if(maxPage != -1 && tmpPage >0 && tmpPage <= maxPage){
					retToc.setPageIndex((tmpPage-1)+"");
				}else{
					JOptionPane.showMessageDialog(null, "section Page index must be in 1 ~ "+maxPage+". ");
					return;
				}
			}else{
				JOptionPane.showMessageDialog(null, "section is null");
				return;
			}
			break;
			
		}
		
		tmpAryTocData.set(rowIndex, retToc);
		fireTableCellUpdated(rowIndex, columnIndex);

		printDebugData();

	}

	/**
	 * Returns the page count of the first section whose name matches, parsed from its string, or
	 * -1 when no section has that name, which setValueAt rejects.
	 */
	private int getMaxPage(String sectionName) {
		for (SectionData tmpSectionData : binder.getArySectionData()) {
			if(tmpSectionData.getName().equals(sectionName)){
				return Integer.parseInt(tmpSectionData.getNumberOfPages());
			}
		}
		return -1;
	}
	
	/**
	 * Prints, for each row, whether the title, section, page and description still equal the
	 * baseline, as one true/false per field.
	 */
	private void printDebugData() {

		System.out.println("New value of data:");
		int numRows = getRowCount();
		for (int i = 0; i < numRows; i++) {
			System.out.print("    row " + i + " : ");
			
			System.out.print(" T_ "+originalAryTocData.get(i).getTitle().equals(tmpAryTocData.get(i).getTitle()));
			System.out.print("/ S_ "+originalAryTocData.get(i).getSectionName().equals(tmpAryTocData.get(i).getSectionName()));
			System.out.print("/ P_ "+originalAryTocData.get(i).getPageIndex().equals(tmpAryTocData.get(i).getPageIndex()));
			System.out.print("/ D_ "+originalAryTocData.get(i).getDescription().equals(tmpAryTocData.get(i).getDescription()));

			System.out.println();
		}
		System.out.println("--------------------------");

	}

	@Override
	public void printDebug() {
		System.out.println("============================");
		for(int i=0; i< tmpAryTocData.size(); i++){
			System.out.println(i+"_"+tmpAryTocData.get(i).getSectionName()+" / "+originalAryTocData.get(i).getSectionName());
		}
	}

}
