package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * A font icon as a square drawable: its glyph, centred and as high as the bounds. sizeRes sets the
 * size (and the bounds) from a dimension.
 */
public class IconDrawable extends Drawable {

    private final Context m_context;
    private final Iconify.IconValue m_icon;
    private final TextPaint m_paint = new TextPaint();
    private int m_size = -1;

    public IconDrawable(Context _context, Iconify.IconValue _icon) {
        m_context = _context;
        m_icon = _icon;
        m_paint.setTypeface(Iconify.getTypeface(_context, _icon != null ? _icon.formattedName() : null));
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setTextAlign(Paint.Align.CENTER);
        m_paint.setAntiAlias(true);
    }

    public IconDrawable sizeRes(int _dimenRes) {
        m_size = m_context.getResources().getDimensionPixelSize(_dimenRes);
        setBounds(0, 0, m_size, m_size);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return m_size;
    }

    @Override
    public int getIntrinsicHeight() {
        return m_size;
    }

    @Override
    public void draw(Canvas _canvas) {
        if (m_icon == null) {
            return;
        }
        Rect bounds = getBounds();
        String text = String.valueOf(m_icon.character());
        m_paint.setTextSize(bounds.height());
        Rect textBounds = new Rect();
        m_paint.getTextBounds(text, 0, 1, textBounds);
        float baseline = bounds.top + (bounds.height() - textBounds.height()) / 2f - textBounds.top;
        _canvas.drawText(text, bounds.exactCenterX(), baseline, m_paint);
    }

    @Override
    public void setAlpha(int _alpha) {
        m_paint.setAlpha(_alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter _colorFilter) {
        m_paint.setColorFilter(_colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
