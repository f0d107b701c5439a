/*
 * An ImageView that gets its bitmap asynchronously. load builds an ImageTask with the URL and
 * target size and queues it on the shared ImageLoaderEngine. The engine then calls the listener
 * field, which sets the bitmap only when it is non-null. Until a result arrives, the view keeps
 * whatever image it had.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansanix.bitmap.ImageLoaderEngine;
import com.lansanix.bitmap.ImageTask;

/**
 * 图片加载ImageView
 */
public class AsyncLoaderImageView extends ImageView {
    public AsyncLoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AsyncLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsyncLoaderImageView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    /**
     * Queues the task through addHighTask, asking for a bitmap scaled to width by height. The view
     * shows the bitmap only when the engine reports success through mLoadImageSuccess.
     */
    public void load(String url,int width,int height) {
        ImageTask task = new ImageTask();
        task.setUrl(url);
        task.setProcess(7);
        task.setScaledWidth(width);
        task.setScaledHeight(height);
        task.setListener(mLoadImageSuccess);
        ImageLoaderEngine.getInstance().addHighTask(task);
    }

    /**
     * One listener instance serves every load on this view and does not check which task finished,
     * so whichever result arrives is the one shown.
     */
    private ImageLoaderEngine.LoadImageSuccess mLoadImageSuccess = new ImageLoaderEngine.LoadImageSuccess() {
        @Override
        public void loadSuccess(Bitmap bit, ImageTask task) {
            if (bit != null) {
                setImageBitmap(bit);
            }
        }
    };
}
