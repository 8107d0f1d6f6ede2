/*
 * Packs every regular file of a folder tree into one zip archive, with entry names relative either
 * to the folder or to its parent.
 */
package dorrarel.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Zips every file under sourceDir into zipFile. With withFolder, entry names begin with the
	 * folder's own name, e.g. "Book.mBook/BookInfo.xml".
	 */
	public static void createZipFile(String sourceDir, String zipFile, boolean withFolder) throws IOException {
		Path source = Paths.get(sourceDir).toAbsolutePath();
		// Relativizing against the parent keeps the folder's name: /tmp/Book.mBook/BookInfo.xml
		// becomes Book.mBook/BookInfo.xml, while against the folder itself it is just
		// BookInfo.xml.
		Path base = withFolder ? source.getParent() : source;
		List<Path> files;
		try (Stream<Path> walk = Files.walk(source)) {
			// Folders get no entries of their own, and the walk is closed before any writing
			// starts.
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (Path file : files) {
				// Zip entry names use '/', so Windows separators are swapped.
				zip.putNextEntry(new ZipEntry(base.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}
}
