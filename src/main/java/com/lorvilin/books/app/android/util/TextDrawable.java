package com.lorvilin.books.app.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws one glyph of the icon font (a R.string.fa_* string) centred in its bounds, so it can
 * stand wherever a Drawable icon goes. White and 24dp unless set otherwise; the intrinsic size
 * follows the text size.
 */
public class TextDrawable extends Drawable {

    private static final float DEFAULT_TEXT_SIZE_DP = 24;

    private final Context context;
    private final String text;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(Context context, int stringResId) {
        this.context = context;
        this.text = context.getString(stringResId);
        paint.setTypeface(FontManager.getTypeface(context, "fonts/texifont.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE_DP);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * The size in pixels.
     */
    public void setTextSize(int sizePx) {
        paint.setTextSize(sizePx);
        invalidateSelf();
    }

    /**
     * The size in the given TypedValue unit, e.g. COMPLEX_UNIT_DIP.
     */
    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(Math.max(paint.getTextSize(), paint.measureText(text)));
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(paint.getTextSize());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
