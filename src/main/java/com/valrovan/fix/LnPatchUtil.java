/*
 * File-reading, APK path and MD5 helpers used while loading patches.
 */
package com.valrovan.fix;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class LnPatchUtil {

	public static String fileRead(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure is printed and gives "", so callers always get a string back.
			return "";
		}
	}

	public static String getSourceDir(Context context) {
		// Path of the installed base APK.
		return context.getApplicationInfo().sourceDir;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the digest positive, and %032x pads to 32 hex digits, since
			// BigInteger drops leading zero bytes of the digest.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
