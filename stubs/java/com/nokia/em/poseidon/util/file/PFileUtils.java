/* Stand-in for the outside Poseidon framework: file helpers. */
package com.nokia.em.poseidon.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PFileUtils
{
	private PFileUtils() {
	}

	/** Extracts every entry of the zip into the folder, keeping the entries' folders. */
	public static void unZip(File zip, File dir) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("Entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return f.delete();
	}
}
