// Stand-in for the uCrop library's UCropActivity: without a crop screen, it cuts the centred largest part of the given ratio, scales it to the maximum size and writes the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream input = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + source);
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    w = Math.max(1, Math.round(h * ratioX / ratioY));
                } else {
                    h = Math.max(1, Math.round(w * ratioY / ratioX));
                }
            }
            // Cuts the largest centred area of the ratio with no crop screen, unlike uCrop;
            // 400x300 at 1:1 keeps the middle 300x300.
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            float scale = Math.min(1f, Math.min((float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, w) / w,
                    (float) in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, h) / h));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            boolean png = destination.getPath().toLowerCase().endsWith(".png");
            try (OutputStream output = "file".equals(destination.getScheme())
                    ? new FileOutputStream(new File(destination.getPath()))
                    : getContentResolver().openOutputStream(destination)) {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, output);
            }
            // Only the output URI is returned; uCrop also puts the crop's ratio, size and offsets
            // in the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
