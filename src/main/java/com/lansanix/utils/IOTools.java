/*
 * Static file helpers. readObject and writeObject move one Java-serialized object to and from a
 * file. deletePathFilesOldFile prunes aged files in one directory. In every case the private close
 * releases the stream in a finally block and logs close failures rather than throwing them.
 */
package com.lansanix.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IOTools {

	/**
	 * Reads one object written by writeObject. Returns null if the file is missing or cannot be
	 * read or deserialized.
	 */
	public static Object readObject(File file) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			// The ObjectInputStream wraps fin and is not kept; closing fin in finally releases the
			// file. Any failure, an unknown class included, lands in the catch as null.
			return new ObjectInputStream(fin).readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(fin);
		}
	}

	/**
	 * Replaces the file with the Java serialization of obj. Returns true on success.
	 */
	public static boolean writeObject(File file, Object obj) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(obj);
			// The flush pushes buffered serialization bytes down to fout, because only fout is
			// closed afterwards.
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(fout);
		}
	}

	/**
	 * Deletes the plain files directly in dir that were last modified before the given time in
	 * epoch milliseconds. Sub-directories are left alone; a missing dir does nothing.
	 */
	public static void deletePathFilesOldFile(String dir, long before) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// File.lastModified returns 0 when it cannot read the time, which is below any
			// positive cutoff. The result of delete is ignored.
			if (f.isFile() && f.lastModified() < before) {
				f.delete();
			}
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
