/*
 * Stand-in for the ColorView of the io.github.skyhacker2 colorslider library, which no registry
 * serves. Written from this app's callers: a round colour swatch that shows a ring when selected.
 */
package io.github.skyhacker2.colorslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.GRAY);
        ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setSelectedWithNoAnimation(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float w = ring.getStrokeWidth();
        if (isSelected()) {
            canvas.drawCircle(cx, cy, r - w / 2, ring);
            r -= 2 * w;
        }
        fill.setColor(color);
        canvas.drawCircle(cx, cy, r, fill);
    }
}
