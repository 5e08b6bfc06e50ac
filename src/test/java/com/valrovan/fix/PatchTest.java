/*
 * Tests the patch folder handling. Each test writes files straight into
 * LnPatchContext.getPatchDir, runs LnPatch.install or a PatchManager step, and checks the folder's
 * sorted listing. Patch files are named lnpatch-<version>-<number>.apk, where the version is the
 * md5 of the base version file's text; "build 7\n" matches md5("build 7"), so the trailing newline
 * is not part of it.
 */
package com.valrovan.fix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The hot-fix patches LnPatch runs at start (PatchManager's steps on files the test makes). */
@RunWith(RobolectricTestRunner.class)
public class PatchTest {
    final Application app = RuntimeEnvironment.getApplication();
    final File dir = LnPatchContext.getPatchDir(app);

    File make(String name, String text) throws IOException {
        return Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Sorts the file names, because dir.list() gives no fixed order; it returns null if the folder
     * is missing, and the sort would then throw.
     */
    String[] names() {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void changedBaseClearsThePatchesAtStart() throws Exception {
        make(PatchManager.BASE_PATCH, "old base");
        make(PatchManager.BASE_VERSION, "old build");
        make("lnpatch-0abc-1.apk", "patch");
        // This build bundles no /lnpatch.info nor /lnpatch.dex: the base counts as changed, the
        // folder is emptied, and no base is loaded.
        LnPatch.install(app);
        // Because the base counts as changed, the static sBaseChanged flag stays set after install
        // returns.
        assertTrue(PatchManager.sBaseChanged);
        assertEquals(0, names().length);
    }

    @Test
    public void newestPatchOfTheBaseIsChosenAndThreeAreKept() throws Exception {
        make(PatchManager.BASE_PATCH, "base");
        make(PatchManager.BASE_VERSION, "build 7\n");
        String version = LnPatchUtil.md5("build 7");
        for (int i = 1; i <= 4; i++) make("lnpatch-" + version + "-" + i + ".apk", "patch " + i);
        make("lnpatch-0abc-1.apk", "another base's patch");
        make("lnpatch-0abc-9.apk", "another base's patch");
        // The flag is static, so it is reset here in case an earlier install in this JVM left it
        // set.
        PatchManager.sBaseChanged = false;

        File newest = new File(dir, "lnpatch-" + version + "-4.apk");
        // Among the four patches for this base, the highest number, 4, wins over the 0abc patches,
        // even the one numbered 9; both entries of the result are that same file.
        assertArrayEquals(new File[] {newest, newest}, PatchManager.findValidPatch(app, dir, version));
        // No patch for this base: the base dex, with the installed app's resources.
        assertArrayEquals(new File[] {new File(dir, PatchManager.BASE_PATCH), new File(app.getApplicationInfo().sourceDir)},
                PatchManager.findValidPatch(app, dir, "0def"));

        // clean keeps the three newest patches for this base and deletes -1. That leaves 3
        // patches, the 2 patches of the other base, BASE_PATCH and BASE_VERSION: 7 files.
        PatchManager.clean(app).run();
        assertFalse(new File(dir, "lnpatch-" + version + "-1.apk").exists());
        assertEquals(7, names().length);

        // clear removes every file in the folder.
        PatchManager.clear(app).run();
        assertEquals(0, names().length);
    }
}
