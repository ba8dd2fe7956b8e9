package brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A brush records a stroke into its draw path while drawing it, and keeps in dirty the bounds of
 * what it drew since reset. Colour and size (the stroke width in px) are read at each draw.
 */
public abstract class Brush {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private float size = 10f;
    private Path drawPath = new Path();
    private Rect dirty = new Rect();
    protected float lastX;
    protected float lastY;

    public Brush() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public Path getDrawPath() {
        return drawPath;
    }

    public void setDrawPath(Path drawPath) {
        this.drawPath = drawPath;
    }

    /** The live rect: callers may change it in place. */
    public Rect getDirty() {
        return dirty;
    }

    public void setDirty(Rect dirty) {
        this.dirty = dirty;
    }

    /** Clears the per-stroke state; the draw path stays, so a recorded stroke can be drawn again. */
    public void reset() {
        dirty.setEmpty();
    }

    /** True for brushes that redraw their whole path on each move, on a layer the host clears. */
    public boolean isEraser() {
        return false;
    }

    public void beginStroke(Canvas canvas, float x, float y) {
        drawPath.rewind();
        drawPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        canvas.drawPoint(x, y, preparePaint());
        markDirty(x, y, x, y);
    }

    /** Draws from the last point to (x, y); false when the point has not moved. */
    public boolean continueStroke(Canvas canvas, float x, float y) {
        if (x == lastX && y == lastY) {
            return false;
        }
        drawPath.lineTo(x, y);
        drawSegment(canvas, x, y);
        return true;
    }

    public void endStroke(Canvas canvas, float x, float y) {
        drawPath.lineTo(x, y);
        drawSegment(canvas, x, y);
    }

    /** Draws the whole draw path. */
    public void draw(Canvas canvas) {
        canvas.drawPath(drawPath, preparePaint());
    }

    protected void drawSegment(Canvas canvas, float x, float y) {
        canvas.drawLine(lastX, lastY, x, y, preparePaint());
        markDirty(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
    }

    protected Paint preparePaint() {
        paint.setColor(color);
        paint.setStrokeWidth(size);
        return paint;
    }

    protected void markDirty(float x1, float y1, float x2, float y2) {
        RectF r = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        r.inset(-size / 2 - 2, -size / 2 - 2);
        Rect bounds = new Rect();
        r.roundOut(bounds);
        dirty.union(bounds);
    }
}
