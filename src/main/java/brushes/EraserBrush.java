/*
 * Eraser strokes: each move stores the point in lastX and lastY, redraws the whole path and marks
 * the path's full bounds dirty, because the entire path was drawn again.
 */
package brushes;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Redraws its whole path on each move and at the end, on the layer that the host clears first
 * (the board composites that layer with DST_OUT, which removes what it covers).
 */
public class EraserBrush extends Brush {

    @Override
    public boolean isEraser() {
        return true;
    }

    @Override
    protected void drawSegment(Canvas canvas, float x, float y) {
        lastX = x;
        lastY = y;
        draw(canvas);
        RectF bounds = new RectF();
        getDrawPath().computeBounds(bounds, true);
        markDirty(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
