// Stand-in for the image-selector library's ImageSelector: opens the picker for a result.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class)
                .putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.requestCode);
    }
}
