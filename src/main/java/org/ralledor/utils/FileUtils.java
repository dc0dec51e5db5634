/*
 * Reads and writes whole text files through java.nio.file and normalizes path separators; every
 * call stands alone and keeps no state.
 */
package org.ralledor.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Static helpers for whole text files and path names.
 */
public class FileUtils {

	/** The whole file as UTF-8 text. */
	public static String readTextFile(String fileName) throws IOException {
		return readTextFile(fileName, StandardCharsets.UTF_8);
	}

	/** The whole file as text; bytes the charset cannot decode become replacement characters. */
	public static String readTextFile(String fileName, Charset charset) throws IOException {
		// The whole file is read into memory before decoding, and a missing file throws
		// NoSuchFileException, which is an IOException.
		return new String(Files.readAllBytes(Path.of(fileName)), charset);
	}

	/** Writes the text as UTF-8, replacing the file. */
	public static void writeTextFile(String fileName, String text) throws IOException {
		// With no options, Files.write creates a missing file and truncates an existing one.
		Files.write(Path.of(fileName), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The path with each '/' and '\' replaced by this platform's separator. */
	public static String toNativePath(String path) {
		// Both separators are replaced, so a path mixing them, such as a/b\c, becomes a/b/c where
		// the separator is '/'.
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

}
