// Stand-in for the BGA photo picker's BGAPhotoPickerActivity: lists the image files in the pictures folder (and the camera folder, if given) and returns the ones tapped.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BGAPhotoPickerActivity extends Activity {
    private static final String EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR";
    private static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        ArrayList<String> preselected = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        final ArrayList<String> selected = preselected == null ? new ArrayList<String>() : preselected;
        final List<String> photos = new ArrayList<>();
        addImages(photos, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addImages(photos, (File) getIntent().getSerializableExtra(EXTRA_CAMERA_FILE_DIR));
        // Shows each path as a plain line of text, where the real picker shows a grid of image
        // thumbnails.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, photos));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!selected.contains(photos.get(position))) {
                selected.add(photos.get(position));
            }
            if (selected.size() >= max) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        setContentView(list);
    }

    private static void addImages(List<String> photos, File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif"))) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        public IntentBuilder cameraFileDir(File cameraFileDir) {
            intent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        /**
         * Ignores the flag, which the real builder uses to pause image loading while the list
         * scrolls; this list loads no images.
         */
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
