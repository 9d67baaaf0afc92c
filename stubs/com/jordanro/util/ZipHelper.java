// Stand-in for the maker's com.jordanro zip helper, which no registry serves:
// unzips a file with java.util.zip and remembers whether that failed.
package com.jordanro.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {
	boolean zipError = false;

	public void unzip(String zipPath, File targetDir) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			zipError = true;
		}
	}

	public boolean isZipError() {
		return zipError;
	}
}
