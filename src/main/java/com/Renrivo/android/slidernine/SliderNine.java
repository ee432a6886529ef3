package com.Renrivo.android.slidernine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The picture viewer: shows its pictures full screen, one at a time, to be swiped through, starting
 * at the start position; each with its title and description below. Back closes it.
 */
public class SliderNine {

    private final ArrayList<Image> m_images = new ArrayList<>();
    private int m_startPosition;

    private SliderNine() {
    }

    public void add(Image _image) {
        m_images.add(_image);
    }

    /**
     * The first picture shown; a position outside the pictures shows the first.
     */
    public void setStartPosition(int _position) {
        m_startPosition = _position;
    }

    /**
     * Opens the viewer over _context, an activity; without pictures nothing opens.
     */
    public void start(Context _context) {
        if (m_images.isEmpty()) {
            return;
        }
        ViewPager pager = new ViewPager(_context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImageAdapter());
        pager.setCurrentItem(m_startPosition >= 0 && m_startPosition < m_images.size() ? m_startPosition : 0);

        Dialog dialog = new Dialog(_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(pager);
        dialog.show();
    }

    private static Bitmap decodeDataUrl(String _dataUrl) {
        try {
            byte[] data = Base64.decode(_dataUrl.substring(_dataUrl.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_images.size();
        }

        @Override
        public boolean isViewFromObject(View _view, Object _object) {
            return _view == _object;
        }

        @Override
        public Object instantiateItem(ViewGroup _container, int _position) {
            Context context = _container.getContext();
            Image image = m_images.get(_position);
            FrameLayout page = new FrameLayout(context);

            ImageView ivImage = new ImageView(context);
            ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (!TextUtils.isEmpty(image.getDataUrl())) {
                ivImage.setImageBitmap(decodeDataUrl(image.getDataUrl()));
            } else {
                Picasso.with(context).load(image.getUrl()).into(ivImage);
            }
            page.addView(ivImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            String text = TextUtils.isEmpty(image.getTitle()) ? image.getDescription()
                    : TextUtils.isEmpty(image.getDescription()) ? image.getTitle() : image.getTitle() + "\n" + image.getDescription();
            if (!TextUtils.isEmpty(text)) {
                TextView tvText = new TextView(context);
                tvText.setText(text);
                tvText.setTextColor(Color.WHITE);
                tvText.setBackgroundColor(0x99000000);
                tvText.setPadding(24, 24, 24, 24);
                page.addView(tvText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            _container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup _container, int _position, Object _object) {
            _container.removeView((View) _object);
        }
    }

    public static class Builder {

        public static SliderNine build() {
            return new SliderNine();
        }
    }
}
