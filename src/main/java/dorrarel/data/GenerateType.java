package dorrarel.data;

/**
 * What Generate mbook leaves, in the order of MainFrame's generate type items: "Only Zip File",
 * "Only Folder", "Both Folder & Zip File".
 */
public enum GenerateType {
	Only_Zip, Only_Folder, Both
}
