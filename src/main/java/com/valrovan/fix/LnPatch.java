package com.valrovan.fix;

import android.app.Application;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Patch entry, run by the application before any other class of the app is loaded: refreshes the
 * base patch when the build changed, loads the newest patch for this base (its classes and
 * resources), then keeps only the newest patches in the background.
 */
public class LnPatch extends PatchManager {

	public static void install(Application application) {
		File patchDir = LnPatchContext.getPatchDir(application);
		if (checkBaseChanged(application)) {
			clear(application).run();
		}
		if (!tryLoadBase(application, sBaseChanged)) {
			return;
		}
		String version = LnPatchUtil.md5(LnPatchUtil.fileRead(new File(patchDir, BASE_VERSION)).trim());
		File[] patch = findValidPatch(application, patchDir, version);
		if (patch == null) {
			return;
		}
		load(application, patch[0]).run();
		try {
			Resources resources = ResourceInstaller.install(application, patch[1].getAbsolutePath());
			Field field = application.getBaseContext().getClass().getDeclaredField("mResources");
			field.setAccessible(true);
			field.set(application.getBaseContext(), resources);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		new Thread(clean(application)).start();
	}
}
