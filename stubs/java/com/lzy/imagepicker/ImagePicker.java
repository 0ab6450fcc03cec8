// Replacement for ImagePicker (com.lzy.imagepicker): the settings ImageGridActivity reads and its result keys.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();
    private int selectLimit = 9;
    private ImageLoader imageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
