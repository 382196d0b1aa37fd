/*
 * Copies one file's bytes to another path through an 8 KB buffer.
 */
package com.hl.robot.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制文件
 */
public class CopyFile {

	/**
	 * Copies from into to, creating to's parent folders.
	 */
	public void copyFile(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		// try-with-resources closes both streams even if a read or write throws; an existing
		// target file is overwritten.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
	}
}
