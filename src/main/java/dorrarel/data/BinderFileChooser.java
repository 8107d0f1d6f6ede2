package dorrarel.data;

import javax.swing.JFileChooser;

/**
 * The file chooser that MainFrame exports an mbook with.
 */
@SuppressWarnings("serial")
public class BinderFileChooser extends JFileChooser {
}
