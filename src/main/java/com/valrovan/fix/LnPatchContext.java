/*
 * Returns the app-private directory named by PatchManager.DIR_DEX for patch files; getDir creates
 * it when absent.
 */
package com.valrovan.fix;

import android.content.Context;

import java.io.File;

public class LnPatchContext {

	public static File getPatchDir(Context context) {
		return context.getDir(PatchManager.DIR_DEX, Context.MODE_PRIVATE);
	}
}
