/*
 * Builds a Resources object whose AssetManager reads from a given patch file. A new AssetManager
 * is created by reflection, the patch path is added through the hidden addAssetPath method, and
 * its string blocks are prepared before the Resources object is built with the display metrics and
 * configuration copied from the application's base resources. The caller receives the new
 * Resources and decides how to use it.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ResourceInstaller {

	private static final String TAG = "ln-ResourceInstall";

	private static Method getAddAssetPathMethod() throws Throwable {
		// addAssetPath is not public API, so it is looked up and made accessible by reflection.
		Method addAssetPathM = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
		addAssetPathM.setAccessible(true);
		return addAssetPathM;
	}

	private static Method getEnsureStringBlocksMethod() throws Throwable {
		Method ensureStringBlocksM = AssetManager.class.getDeclaredMethod("ensureStringBlocks");
		ensureStringBlocksM.setAccessible(true);
		return ensureStringBlocksM;
	}

	public static Resources install(Application application, String patchPath) throws Throwable {
		AssetManager assetManager = newAssetManagerInstance(application.getAssets());
		// The returned cookie is 0 when the path could not be added, which aborts the install.
		int cookie = (Integer) getAddAssetPathMethod().invoke(assetManager, patchPath);
		if (cookie == 0) { throw new IllegalStateException("Could not create new AssetManager"); }
		getEnsureStringBlocksMethod().invoke(assetManager);
		Resources originRes = application.getBaseContext().getResources();
		DisplayMetrics dm = new DisplayMetrics();
		dm.setTo(originRes.getDisplayMetrics());
		// Metrics and configuration are copies, so the new Resources shares no mutable instance
		// with the original.
		Resources remakeRes = new Resources(assetManager, dm, new Configuration(originRes.getConfiguration()));
		Log.i(TAG, String.format("Origin Res: %s(%s)", originRes, originRes.getAssets()));
		Log.i(TAG, String.format("Remake Res: %s(%s)", remakeRes, assetManager));
		return remakeRes;
	}

	private static AssetManager newAssetManagerInstance(AssetManager originAssets) throws Throwable {
		// If the app's AssetManager belongs to this named subclass, a new instance of that same
		// subclass is created instead of a plain AssetManager.
		if (originAssets.getClass().getName().equals("android.content.res.BaiduAssetManager")) {
			Class<?> baiduAssetManagerClass = Class.forName("android.content.res.BaiduAssetManager");
			Constructor<?> baiduAssetManagerCtor = baiduAssetManagerClass.getConstructor();
			Object newInstance = baiduAssetManagerCtor.newInstance();
			return (AssetManager) newInstance;
		} else {
			Constructor<AssetManager> assetManagerCtor = AssetManager.class.getConstructor();
			return assetManagerCtor.newInstance();
		}
	}

}
