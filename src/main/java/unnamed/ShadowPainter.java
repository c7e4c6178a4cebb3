/*
 * Paints soft shadows for rounded shapes. drawEdge fills a straight strip with a linear fade, and
 * drawCornerArc fills a corner wedge with a radial fade. setColor derives three alpha levels of
 * one color, and both draw methods build their gradients from those levels, writing into static
 * color and position arrays shared by every instance. Each draw saves the canvas, applies the
 * given matrix, draws, and restores, so the canvas state is unchanged afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowPainter {
    /**
     * Shared by all instances and overwritten on every drawEdge call, so draws must not overlap
     * across threads.
     */
    public static final int[] LINEAR_COLORS = new int[3];
    public static final float[] LINEAR_POSITIONS = {0.0f, 0.5f, 1.0f};
    /**
     * Overwritten on every drawCornerArc call, as are the middle two RADIAL_POSITIONS entries.
     */
    public static final int[] RADIAL_COLORS = new int[4];
    public static final float[] RADIAL_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
    public final Path arcPath = new Path();
    public final Paint clipPaint = new Paint();
    public final Paint cornerPaint;
    public int middleColor;
    public final Paint edgePaint;
    public int startColor;
    public int endColor;
    public final Paint paint = new Paint();

    public ShadowPainter() {
        this(-16777216);
    }

    /**
     * i is the shadow width, f the start angle and f2 the sweep, as for Canvas.drawArc. rectF is
     * changed in place when the sweep is not negative.
     */
    public void drawCornerArc(Canvas canvas, Matrix matrix, RectF rectF, int i, float f, float f2) {
        boolean z = f2 < 0.0f;
        Path path = this.arcPath;
        // A negative sweep reverses the color order and skips the wedge path, the clip and the
        // inset.
        if (z) {
            int[] iArr = RADIAL_COLORS;
            iArr[0] = 0;
            iArr[1] = this.endColor;
            iArr[2] = this.middleColor;
            iArr[3] = this.startColor;
        } else {
            // Builds a closed pie wedge from the rect center along the arc. It is used below to
            // keep the shadow off the shape's own corner.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, f, f2);
            path.close();
            float f3 = -i;
            // Grows the rect by i on every side, e.g. a rect 40 wide with i 5 becomes 50 wide.
            rectF.inset(f3, f3);
            int[] iArr2 = RADIAL_COLORS;
            iArr2[0] = 0;
            iArr2[1] = this.startColor;
            iArr2[2] = this.middleColor;
            iArr2[3] = this.endColor;
        }
        // Radius of the gradient. A zero or negative width draws nothing.
        float width = rectF.width() / 2.0f;
        if (width > 0.0f) {
            // Example: width 20 and i 5 give f4 0.75 and position[2] 0.875, so the stops sit at 0,
            // 0.75, 0.875 and 1 of the radius.
            float f4 = 1.0f - (i / width);
            float[] fArr = RADIAL_POSITIONS;
            fArr[1] = f4;
            fArr[2] = ((1.0f - f4) / 2.0f) + f4;
            RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), width, RADIAL_COLORS, fArr, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(matrix);
            // Scales vertically by height/width so that the circular gradient covers an oval
            // corner.
            canvas.scale(1.0f, rectF.height() / rectF.width());
            if (!z) {
                // Clipping out the wedge keeps the shadow from painting over the shape's own area.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.clipPaint);
            }
            canvas.drawArc(rectF, f, f2, true, this.cornerPaint);
            canvas.restore();
        }
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int i) {
        // Together with the offset, this moves the top up by i and leaves the bottom in place,
        // e.g. top 10, bottom 10, i 4 becomes top 6, bottom 10. The caller's rect is changed.
        rectF.bottom += i;
        rectF.offset(0.0f, -i);
        int[] iArr = LINEAR_COLORS;
        iArr[0] = this.endColor;
        iArr[1] = this.middleColor;
        iArr[2] = this.startColor;
        // The gradient runs from endColor at the top to startColor at the bottom.
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, iArr, LINEAR_POSITIONS, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setColor(int i) {
        // The same color with alpha arguments 68, 20 and 0 gives the start, middle and end stops.
        // paint takes the start value.
        this.startColor = ColorUtils2.withAlpha(i, 68);
        this.middleColor = ColorUtils2.withAlpha(i, 20);
        this.endColor = ColorUtils2.withAlpha(i, 0);
        this.paint.setColor(this.startColor);
    }

    public ShadowPainter(int i) {
        setColor(i);
        // clipPaint is given color 0 and is used only to draw the wedge path.
        this.clipPaint.setColor(0);
        Paint paint = new Paint(4);
        this.cornerPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        // edgePaint copies cornerPaint's flags and FILL style, so both fill their shapes the same
        // way.
        this.edgePaint = new Paint(paint);
    }
}
