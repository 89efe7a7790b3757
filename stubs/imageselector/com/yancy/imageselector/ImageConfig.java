// Stand-in for the image-selector library's ImageConfig. The stand-in picker always picks one
// picture, so it keeps only the loader, the folder and the request code; other settings are accepted and ignored.
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageConfig implements Serializable {
    final ImageLoader imageLoader;
    String filePath = "";
    int requestCode;

    private ImageConfig(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static class Builder {
        private final ImageConfig config;

        public Builder(ImageLoader imageLoader) {
            config = new ImageConfig(imageLoader);
        }

        public Builder singleSelect() { return this; }

        public Builder crop() { return this; }

        public Builder mutiSelectMaxSize(int max) { return this; }

        public Builder steepToolBarColor(int color) { return this; }

        public Builder titleBgColor(int color) { return this; }

        public Builder titleSubmitTextColor(int color) { return this; }

        public Builder titleTextColor(int color) { return this; }

        public Builder pathList(ArrayList<String> pathList) { return this; }

        public Builder showCamera() { return this; }

        /** Folder of the pictures, under the external storage directory. */
        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
