// Stand-in for the image-selector library's picker: lists the pictures (png, jpg, jpeg) in the
// config's folder under external storage; tapping a row answers RESULT_OK with its path in "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ImageSelectorActivity extends Activity {
    static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_RESULT = "select_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageConfig config = (ImageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // This stub lists pictures only from this one folder, sorted by path, and adds no camera
        // entry even when showCamera was set, whereas the library gathers the device's images
        // through MediaStore and can offer the camera.
        File[] files = new File(Environment.getExternalStorageDirectory() + config.filePath).listFiles();
        if (files != null) {
            Arrays.sort(files);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            for (final File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")) continue;
                LinearLayout row = new LinearLayout(this);
                ImageView thumb = new ImageView(this);
                row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                TextView label = new TextView(this);
                label.setText(file.getName());
                row.addView(label);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> result = new ArrayList<>();
                        result.add(file.getAbsolutePath());
                        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                        finish();
                    }
                });
                list.addView(row);
                config.imageLoader.displayImage(this, file.getAbsolutePath(), thumb);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
