package dorrarel.util;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows TableRowTransferHandler can move, one or several at once.
 */
@SuppressWarnings("serial")
public abstract class multiReorderableTableModel extends AbstractTableModel {

	/**
	 * The state before a move, handed back to reorderEnd when the move is done.
	 */
	public abstract Object CloneRow();

	/**
	 * Called once after the rows have been moved.
	 */
	public abstract void reorderEnd(Object exObj);

	public abstract void printDebug();

	public abstract Object getRowAt(int row);

	public abstract void removeRow(int row);

	public abstract void addRowAt(Object row, int index);
}
