/*
 * Builds an export package for a book in a background SwingWorker. setBind copies the book's
 * metadata out of a plist dictionary and fetches the section and TOC lists from the binder, while
 * setExportDir and setGenerateType pick the destination and the output form. setExportDir and
 * setBind must be called before start, because the background work reads the fields they set. The
 * worker writes the book info XML, copies the cover image with two scaled variants and any cover
 * movie, mirrors each section folder into the export directory, then zips it according to the
 * generate type. Any failure deletes the export directory, and on finishing a dialog reports the
 * outcome.
 */
package dorrarel.util;

import com.dd.plist.NSDictionary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import dorrarel.DorraRel;
import dorrarel.data.GenerateType;
import dorrarel.data.SectionData;
import dorrarel.data.TocData;

public class GenerateMBook extends SwingWorker<Void, Void> {

	private String mBookTitle;
	private String mSubTitle;
	private String mAuthor;
	private String mPublisher;

	private String mDescription;

	private File mFileCoverImage;
	private File mFileCoverMovie;

	private String mIOSInAppID;
	private String mInAppStartPage;
	private String mOrientation;

	private boolean mBlockWebbox;
	private boolean mPageCurling;
	private boolean mPageVolumeOff;

	private ArrayList<SectionData> mArySections;
	private ArrayList<TocData> mAryTOC;

	/**
	 * Default when setGenerateType is never called: zip the package and then remove the folder.
	 */
	private GenerateType mGenerateType = GenerateType.Only_Zip;
	private File mExportDir;

	private File mBookInfoXml;

	private NSDictionary mBind;

	private JProgressBar mProgress = null;
	/**
	 * Shown in the completion dialog. It stays "fail" unless every step of doInBackground
	 * finishes, and then becomes "Complete".
	 */
	private String workResult = "fail";

	private DorraRel binder;

	public GenerateMBook(JProgressBar p, DorraRel binder) {
		mProgress = p;
		this.binder = binder;
	}

	public GenerateMBook setExportDir(File exportDir) {
		mExportDir = exportDir;
		return this;
	}

	/**
	 * Every key read here must be present in the dictionary, since toString is called on each
	 * value directly. The three flags are true only for the exact string "1", so a value such as
	 * "true" reads as false.
	 */
	public GenerateMBook setBind(NSDictionary bind) {
		mBind = bind;

		mBookTitle = bind.objectForKey("BookTitle").toString();
		mSubTitle = bind.objectForKey("SubTitle").toString();
		mAuthor = bind.objectForKey("Author").toString();
		mPublisher = bind.objectForKey("Publisher").toString();
		mDescription = bind.objectForKey("Description").toString();

		mFileCoverImage = new File(bind.objectForKey("CoverPath").toString());
		mFileCoverMovie = new File(bind.objectForKey("CoverMovie").toString());

		mIOSInAppID = bind.objectForKey("iOSInAppID").toString();
		mInAppStartPage = bind.objectForKey("InAppStartPage").toString();
		mOrientation = bind.objectForKey("Orientation").toString();

		mBlockWebbox = bind.objectForKey("BlockWebbox").toString().equals("1");
		mPageCurling = bind.objectForKey("PageCurling").toString().equals("1");
		mPageVolumeOff = bind.objectForKey("PageVolumeOff").toString().equals("1");

		mArySections = binder.getArySectionData();
		mAryTOC = binder.getAryTocData();
		return this;
	}

	public GenerateMBook setGenerateType(GenerateType generateType) {
		mGenerateType = generateType;
		return this;
	}

	public void start() {
		this.execute();
	}

	/**
	 * Runs off the Swing event thread. The info XML is written first, and the zip is taken only
	 * after all files are in place. The switch has no default, so a type matching neither case
	 * leaves just the folder.
	 */
	protected Void doInBackground() {
		try {
			if (!makeBookInfoXml()) {
				throw new IOException("BookInfo.xml is not written");
			}
			moveCoverSource();
			moveSection();
			switch (mGenerateType) {
			case Only_Zip:
				ZipUtils.createZipFile(mExportDir.getPath(), mExportDir.getPath() + ".zip", true);
				// removeDIR empties the tree but keeps the top folder, which is why delete
				// follows: File.delete removes only empty directories.
				removeDIR(mExportDir.getPath());
				mExportDir.delete();
				break;
			case Both:
				ZipUtils.createZipFile(mExportDir.getPath(), mExportDir.getPath() + ".zip", true);
				break;
			}

			workResult = "Complete";
		} catch (Exception e) {
			// Partial output is wiped on any exception, including the IOException thrown when the
			// XML writer returns null.
			removeDIR(mExportDir.getPath());
			mExportDir.delete();
		}

		return null;
	}

	/**
	 * Runs on the event thread after doInBackground returns, so Swing allows the progress bar and
	 * the dialog to be touched here.
	 */
	protected void done() {
		super.done();
		mProgress.setVisible(false);

		JOptionPane.showMessageDialog(null, "To " + mExportDir.toPath() + "\nGenerate " + workResult);
	}

	@Override
	protected void process(List<Void> chunks) {
		super.process(chunks);

	}

	private boolean makeBookInfoXml() {
		mBookInfoXml = XmlParser.writeBookInfoXml(mExportDir, mBind, binder);
		if (mBookInfoXml != null) {
			return true;
		}
		return false;
	}

	/**
	 * The cover image is copied as cover.jpg and resized at factors 0.5 and 0.25 into medium.jpg
	 * and thumb.jpg. The movie keeps its own file name, and a missing file for either is skipped.
	 */
	private boolean moveCoverSource() {
		if (mFileCoverImage != null && mFileCoverImage.exists()) {
			checkCopy(mFileCoverImage, mExportDir, "cover.jpg");

			makeScaleImg(mFileCoverImage.getPath(), mExportDir.getAbsolutePath() + File.separator + "medium.jpg", 0.5f);
			makeScaleImg(mFileCoverImage.getPath(), mExportDir.getAbsolutePath() + File.separator + "thumb.jpg", 0.25f);
		}
		if (mFileCoverMovie != null && mFileCoverMovie.exists()) {
			checkCopy(mFileCoverMovie, mExportDir);
		}
		return false;
	}
	
	/**
	 * Resize failures are printed and swallowed, so a failed scaled image does not abort the
	 * export.
	 */
	private void makeScaleImg(String src, String dest, float scale){
		File srcF = new File(src);
		File destF = new File(dest);
		try {
			ImageUtil.resize(srcF, destF, scale);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the binder's current section list at run time, not the list saved in setBind. For a
	 * section folder named sec01, the contents land in <export>/sec01.
	 */
	private boolean moveSection() {
		for (SectionData sectionData : binder.getArySectionData()) {
			File sectionDir = new File(sectionData.getPath());
			File exportDir = new File(mExportDir.getAbsolutePath() + File.separator + sectionDir.getName());
			exportDir.mkdir();
			checkCopy(sectionDir, exportDir);
		}
		return false;
	}

	/**
	 * A directory source copies its children, not itself, into targetF, creating subfolders as it
	 * recurses. A file source is copied into targetF under its own name.
	 */
	private void checkCopy(File sourceF, File targetF) {
		File tmpFtarget;
		if (!sourceF.isFile()) {
			for (File file : sourceF.listFiles()) {
				tmpFtarget = new File(targetF.getAbsolutePath() + File.separator + file.getName());
				if (file.isDirectory()) {
					tmpFtarget.mkdir();
					checkCopy(file, tmpFtarget);
				} else {
					FileUtil.copy(file, tmpFtarget);
				}
			}
			return;
		}

		tmpFtarget = new File(targetF.getAbsolutePath() + File.separator + sourceF.getName());
		FileUtil.copy(sourceF, tmpFtarget);
	}

	private void checkCopy(File sourceF, File targetF, String rename) {
		File newTargetF = new File(targetF.getAbsolutePath() + File.separator + rename);
		FileUtil.copy(sourceF, newTargetF);
	}

	/**
	 * Deletes depth-first: files are removed, and subfolders are emptied recursively and then
	 * deleted, while the folder passed in is left for the caller to delete.
	 */
	private static void removeDIR(String source) {
		File[] listFile = new File(source).listFiles();
		try {
			if (listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {

					if (listFile[i].isFile()) {
						System.out.println(listFile[i].toString());
						listFile[i].delete();
					} else {
						removeDIR(listFile[i].getPath());
					}

					listFile[i].delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
