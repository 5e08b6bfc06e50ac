/*
 * Turns a bitmap into text by compressing it to JPEG in memory and base64-encoding the bytes.
 */
package lib.core.base.common.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /** The bitmap as base64 JPEG, on one line. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 out of 100; JPEG keeps no transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
