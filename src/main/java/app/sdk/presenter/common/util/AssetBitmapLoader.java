/*
 * Decodes an image stored in the app's assets into a Bitmap.
 */
package app.sdk.presenter.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapLoader {

    /** The decoded asset, or null when the asset is missing. */
    public Bitmap loadBitmap(Context context, String assetName) {
        // The try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream in = context.getAssets().open(assetName)) {
            // decodeStream also returns null for bytes it cannot decode, so null does not only
            // mean a missing asset.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
