/*
 * Loads local image files into an ImageView with Glide, so the image picker library can show
 * picked photos. Only displayImage does any work.
 */
package com.fenrotix.personal.imageloader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenrotix.personal.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Glide的图片加载器
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is turned into a file Uri, and width and height are not used. The launcher icon
        // serves as the placeholder while loading and as the image when loading fails.
        Glide.with(activity)                             //配置上下文
                .load(Uri.fromFile(new File(path)))      //设置图片路径
                .error(R.drawable.ic_launcher)           //设置错误图片
                .placeholder(R.drawable.ic_launcher)     //设置占位图片
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {

    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要自己实现
    }
}
