/*
 * Reads, by reflection, the dexElements array of the app's PathClassLoader and of a patch
 * DexClassLoader. It replaces the app's array with a new one holding the patch elements followed
 * by the app's own. Class lookup walks these elements in order, so a class found in both resolves
 * to the patch copy. This only holds for classes that have not been loaded yet.
 */
package com.valrovan.fix;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

public class ClassLoaderInstaller {

	private static final String TAG = "ln-ClassLoaderInstall";

	/** Puts the patch's dex elements in front of the app's, so patched classes win. */
	public static void injectClassLoader(Context context, PathClassLoader currentLoader, DexClassLoader newLoader) throws Exception {
		// pathList is a non-public field; when it or dexElements is missing, the reflective lookup
		// throws and the exception goes to the caller.
		Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
		pathListField.setAccessible(true);
		Object currentList = pathListField.get(currentLoader);
		Field elementsField = currentList.getClass().getDeclaredField("dexElements");
		elementsField.setAccessible(true);
		Object current = elementsField.get(currentList);
		// The same Field object reads the patch loader's array because both loaders keep their
		// path list in the same class.
		Object patch = elementsField.get(pathListField.get(newLoader));
		int patchLen = Array.getLength(patch);
		int currentLen = Array.getLength(current);
		// The element type is taken from the app's array so the merged array can be stored back
		// into the field.
		Object merged = Array.newInstance(current.getClass().getComponentType(), patchLen + currentLen);
		System.arraycopy(patch, 0, merged, 0, patchLen);
		// With 1 patch element and 2 app elements the merged array is [patch0, app0, app1].
		System.arraycopy(current, 0, merged, patchLen, currentLen);
		elementsField.set(currentList, merged);
		Log.i(TAG, "Patch classes installed for " + context.getPackageName());
	}
}
