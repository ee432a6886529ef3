/*
 * Stand-in for FABProgressCircle (com.github.jorgecastilloprz:fabprogresscircle): the only served
 * version, 1.01, has no setArcColor, which the app calls. The frame around a floating action button
 * that draws a turning progress arc around it while shown, in the arc colour set.
 */
package com.github.jorgecastilloprz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FABProgressCircle extends FrameLayout {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_bounds = new RectF();
    private boolean m_shown;
    private float m_startAngle;

    public FABProgressCircle(Context _context) {
        this(_context, null);
    }

    public FABProgressCircle(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        setWillNotDraw(false);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        m_paint.setColor(Color.BLACK);
    }

    public void setArcColor(int _color) {
        m_paint.setColor(_color);
        invalidate();
    }

    public void show() {
        m_shown = true;
        invalidate();
    }

    public void hide() {
        m_shown = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas _canvas) {
        super.dispatchDraw(_canvas);
        if (m_shown) {
            float inset = m_paint.getStrokeWidth() / 2;
            m_bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            _canvas.drawArc(m_bounds, m_startAngle, 270, false, m_paint);
            m_startAngle = (m_startAngle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
