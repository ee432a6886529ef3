package com.Renrivo.android.slitte.data;

import android.widget.ImageView;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads images from the web into image views (Picasso, with its memory and disk cache).
 */
public class NewImageLoader {

    private static NewImageLoader INSTANCE;

    private NewImageLoader() {
    }

    public static synchronized NewImageLoader getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewImageLoader();
        }
        return INSTANCE;
    }

    /**
     * Loads _url into _imageView; _onLoaded (may be null) runs once the image shows, not when the
     * load fails.
     */
    public void loadImage(String _url, ImageView _imageView, final ICallback _onLoaded) {
        Picasso.with(_imageView.getContext()).load(_url).into(_imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (_onLoaded != null) {
                    _onLoaded.callback();
                }
            }

            @Override
            public void onError() {
            }
        });
    }
}
