package app.sdk.presenter.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** The shared storage root, or null when it is not mounted. */
    public static String getRootDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Writes data to dir/fileName under the root dir; nothing is written when there is no root. */
    public static void writeFile(Context context, byte[] data, String dir, String fileName) {
        String root = getRootDir();
        if (root == null) {
            return;
        }
        File folder = new File(root, dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data);
        } catch (IOException e) {
            LogUtil.logError("writeFile " + e);
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFile(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static void delete(String path) {
        new File(path).delete();
    }
}
