package dorrarel.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Moves the selected rows of a table whose model is a multiReorderableTableModel to where they are
 * dropped in the same table.
 */
@SuppressWarnings("serial")
public class TableRowTransferHandler extends TransferHandler {

	private static final DataFlavor ROWS_FLAVOR = new DataFlavor(int[].class, "Table rows");

	private JTable mTable;

	public TableRowTransferHandler(JTable table) {
		mTable = table;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		final int[] rows = mTable.getSelectedRows();
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { ROWS_FLAVOR };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return ROWS_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return rows;
			}
		};
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDrop() && support.getComponent() == mTable && support.isDataFlavorSupported(ROWS_FLAVOR);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			int[] rows = (int[]) support.getTransferable().getTransferData(ROWS_FLAVOR);
			int index = ((JTable.DropLocation) support.getDropLocation()).getRow();
			multiReorderableTableModel model = (multiReorderableTableModel) mTable.getModel();
			Object exObj = model.CloneRow();

			// The rows are taken out from the last one up, so the indexes still to take stay valid.
			// Each one taken out above the drop place moves that place up by one.
			ArrayList<Object> movedRows = new ArrayList<Object>();
			for (int i = rows.length - 1; i >= 0; i--) {
				movedRows.add(0, model.getRowAt(rows[i]));
				model.removeRow(rows[i]);
				if (rows[i] < index) {
					index--;
				}
			}
			for (int i = 0; i < movedRows.size(); i++) {
				model.addRowAt(movedRows.get(i), index + i);
			}
			model.reorderEnd(exObj);
			mTable.getSelectionModel().setSelectionInterval(index, index + movedRows.size() - 1);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
