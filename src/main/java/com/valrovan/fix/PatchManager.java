/*
 * Manages patch files in the app's patch directory: it extracts a base patch bundled in the app's
 * own resources, detects when that bundled base differs from the copy on disk, picks the patch to
 * load, loads it through a new DexClassLoader and prunes old patch files. checkBaseChanged sets
 * the shared flag sBaseChanged, which findValidPatch reads, so it must run first or the flag keeps
 * its default of false. findValidPatch's result supplies the file passed to load. clean, clear and
 * load only return Runnables, so nothing happens until the caller runs them.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

public class PatchManager {

	protected static final String BASE_PATCH = "lnpatch-base.apk";
	protected static final String BASE_VERSION = "lnpatch-base.version";
	protected static final String DIR_DEX = "lnpatch";
	protected static final int PATCH_LIMIT = 3;
	protected static final String PATCH_PREFIX = "lnpatch-";
	private static final String TAG = "ln-PatchManager";
	protected static boolean sBaseChanged = false;

	/**
	 * Compares the trimmed text of the bundled lnpatch.info resource with the trimmed stored copy
	 * in lnpatch-base.version, and records the outcome in sBaseChanged as well as returning it.
	 */
	protected static boolean checkBaseChanged(Application application) {
		InputStream is = null;
		String srcInfo = null;
		BufferedReader reader = null;
		try {
			is = LnPatch.class.getResourceAsStream("/lnpatch.info");
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			srcInfo = sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "Base patch has changed");
			sBaseChanged = true;
			return true;
		} finally {
			if (is != null) try {
				is.close();
			} catch (IOException e) {}
			if (reader != null) try {
				reader.close();
			} catch (IOException e) {}
		}

		// A missing version file never matches, so the base counts as changed
		String destInfo = null;
		File baseVersion = new File(LnPatchContext.getPatchDir(application), BASE_VERSION);
		if (baseVersion.exists()) destInfo = LnPatchUtil.fileRead(baseVersion).trim();
		if (srcInfo.equals(destInfo)) {
			sBaseChanged = false;
			return false;
		}
		sBaseChanged = true;
		Log.i(TAG, "Base patch has changed");
		return true;
	}

	protected static Runnable clean(final Context context) {
		return new Runnable() {

			@Override
			public void run() {
				File patchDir = LnPatchContext.getPatchDir(context);
				if (patchDir != null) {
					// Keep only the newest PATCH_LIMIT patches for each version
					Pattern pattern = Pattern.compile("^lnpatch-([0-9a-f]+)-([0-9]+)\\.apk$", Pattern.CASE_INSENSITIVE);
					// Version string from the file name mapped to every matching file; keys keep
					// the case from the name, so "AB" and "ab" form separate groups even though
					// matching ignores case.
					HashMap<String, ArrayList<File>> counter = new HashMap<String, ArrayList<File>>();
					Matcher matcher;
					for (File child : patchDir.listFiles()) {
						matcher = pattern.matcher(child.getName());
						if (matcher.find()) {
							if (!counter.containsKey(matcher.group(1))) {
								ArrayList<File> list = new ArrayList<File>();
								list.add(child);
								counter.put(matcher.group(1), list);
							} else {
								counter.get(matcher.group(1)).add(child);
							}

						}
					}

					for (String key : counter.keySet()) {
						// Number of files beyond the limit, e.g. 5 files for one version give 2 to
						// delete.
						final int len = counter.get(key).size() - PATCH_LIMIT;
						if (len > 0) {
							// Sorts names in descending string order, compared character by
							// character, so the indexes from PATCH_LIMIT onward hold the lowest
							// names; with 5 files, indexes 3 and 4 are deleted.
							Collections.sort(counter.get(key), new Comparator<Object>() {
								@Override
								public int compare(Object l, Object r) {
									return ((File) r).getName().compareTo(((File) l).getName());
								}
							});
							for (int i = 0; i < len; i++) {
								File file = counter.get(key).get(PATCH_LIMIT + i);
								if (file != null) {
									file.delete();
								}
							}
						}
					}

				}
			}

		};
	}

	protected static Runnable clear(final Context context) {
		return new Runnable() {

			@Override
			public void run() {
				File patchDir = LnPatchContext.getPatchDir(context);
				// File.delete removes only files and empty directories, so a subdirectory with
				// contents stays.
				if (patchDir != null) for (File file : patchDir.listFiles())
					file.delete();
			}

		};
	}

	/**
	 * Returns {dex file, resource file}, or null when neither a matching patch nor the base patch
	 * exists.
	 */
	protected static File[] findValidPatch(Context context, File patchDir, String versionName) {
		File validDexPath = null;
		File resPath;
		// When the base has changed, version patches are skipped entirely and only the base patch
		// can be chosen.
		if (!sBaseChanged) {
			for (File file : patchDir.listFiles()) {
				if (file.getName().endsWith(".apk")) {
					if (file.getName().startsWith(PATCH_PREFIX + versionName + "-")) {
						// Keeps the patch whose name is highest in string order among
						// "lnpatch-<versionName>-*.apk".
						if (null == validDexPath || file.getName().compareTo(validDexPath.getName()) > 0) {
							validDexPath = file;
						}
						Log.i(TAG, "Patch found: " + file.getName());
					}
				}
			}
		}
		if (null == validDexPath) {
			validDexPath = new File(patchDir, BASE_PATCH);
			if (validDexPath.exists()) {
				// The base patch carries only code, so resources come from the installed app's own
				// source file.
				resPath = new File(LnPatchUtil.getSourceDir(context));
			} else {
				return null;
			}
		} else {
			// A version patch supplies both its code and its resources.
			resPath = validDexPath;
		}

		Log.i(TAG, String.format("Patch accepted: [Dex=%s, Res=%s]", validDexPath, resPath));
		return new File[] { validDexPath, resPath };
	}

	protected static Runnable load(final Context context, final File validDexPath) {
		return new Runnable() {

			@Override
			public void run() {
				// The cast runs outside the try, so a context loader that is not a PathClassLoader
				// makes run throw ClassCastException instead of just logging.
				PathClassLoader currentLoader = (PathClassLoader) context.getClassLoader();
				try {
					// The patch directory serves as both the optimized-dex output directory and
					// the native library search path; the current loader is the parent.
					DexClassLoader newLoader = new DexClassLoader(validDexPath.getAbsolutePath(),
							LnPatchContext.getPatchDir(context).getAbsolutePath(),
							LnPatchContext.getPatchDir(context).getAbsolutePath(), currentLoader);
					ClassLoaderInstaller.injectClassLoader(context, currentLoader, newLoader);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Rebuilds the base files when either is missing or force is set, then reports whether both
	 * exist.
	 */
	protected static boolean tryLoadBase(Application application, boolean force) {
		File baseDex = new File(LnPatchContext.getPatchDir(application), BASE_PATCH);
		File baseVersion = new File(LnPatchContext.getPatchDir(application), BASE_VERSION);
		if (!baseDex.exists() || !baseVersion.exists() || force) {
			baseDex.delete();
			baseVersion.delete();
			Log.i(TAG, "Reloading base patch");
			try {
				baseDex.createNewFile();
			} catch (IOException e) {}
			byte[] buffer = new byte[1024];
			FileOutputStream os = null;
			ZipOutputStream zos = null;
			InputStream is = null;
			try {
				is = LnPatch.class.getResourceAsStream("/lnpatch.dex");
				if (is == null) { throw new IOException("Cannot get stream from lnpatch.dex"); }
				// Wraps the raw bundled dex as the single classes.dex entry of a zip, so the base
				// patch can be loaded like an apk.
				zos = new ZipOutputStream(new FileOutputStream(baseDex));
				zos.putNextEntry(new ZipEntry("classes.dex"));
				int byteCount;
				while ((byteCount = is.read(buffer)) > 0) {
					zos.write(buffer, 0, byteCount);
				}
				zos.closeEntry();
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Base patch miss");
				// Both files are removed on failure so no version file is left pointing at a
				// missing or partial dex.
				baseDex.delete();
				baseVersion.delete();
				return false;
			} finally {
				if (is != null) try {
					is.close();
				} catch (IOException e) {}
				if (zos != null) {
					try {
						zos.close();
					} catch (IOException e) {}
				}
			}
			try {
				// The version file is written only after the dex is complete, so its presence
				// signals a finished base patch.
				baseVersion.createNewFile();
			} catch (IOException e) {}
			try {
				is = LnPatch.class.getResourceAsStream("/lnpatch.info");
				if (is == null) { throw new IOException("Cannot get stream from lnpatch.info"); }
				os = new FileOutputStream(baseVersion);
				int byteCount;
				while ((byteCount = is.read(buffer)) > 0) {
					os.write(buffer, 0, byteCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Base version miss");
				baseDex.delete();
				baseVersion.delete();
				return false;
			} finally {
				if (is != null) try {
					is.close();
				} catch (IOException e) {}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {}
				}
			}
		}
		// Also covers the case where nothing was rebuilt and both files were already present.
		if (baseDex.exists() && baseVersion.exists()) {
			Log.i(TAG, "Base patch loaded: " + LnPatchUtil.fileRead(baseVersion));
			return true;
		}
		Log.w(TAG, "Base patch miss: " + baseDex.getName());
		return false;
	}

}
