/*
 * ImageView that draws its drawable centre-cropped into a circle fitting the smaller side,
 * optionally inside an outer and an inner ring. The constructor reads the roundedimageview
 * attributes. onDraw replaces ImageView's own drawing: it turns the drawable into a bitmap, draws
 * the rings from the outside in (each shrinking the radius), then fills the remaining circle with
 * a scaled bitmap shader. One Paint is shared by the rings and the image, so each step sets the
 * style, shader and colour it needs.
 */
package com.beltedex.custom.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beltedex.custom.R;

/**
 * 圆形图片：图片按中心裁成圆形显示，外面可以有内、外两圈边框
 * （roundedimageview 的 border_thickness、border_inside_color、border_outside_color；没设颜色的圈不画）
 */
public class RoundImageView extends ImageView {
    /**
     * Width of each ring in pixels; at 0 no ring is drawn even when colours are set.
     */
    private int borderThickness = 0;
    private int insideColor;
    private int outsideColor;
    /**
     * Kept apart from the colour because the colour defaults to 0; a ring is drawn, and takes its
     * width, whenever the attribute is present.
     */
    private boolean hasInside;
    private boolean hasOutside;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Built from code with no attributes, so only the circular image is drawn.
     */
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        hasInside = a.hasValue(R.styleable.roundedimageview_border_inside_color);
        hasOutside = a.hasValue(R.styleable.roundedimageview_border_outside_color);
        insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        // The TypedArray is returned to the system here and must not be read afterwards.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        // With no image, or before layout gives a size, nothing is drawn at all, since ImageView's
        // own onDraw is not called.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float cx = width / 2f, cy = height / 2f;
        // E.g. a 200x100 view gives cx 100, cy 50 and radius 50.
        float radius = Math.min(width, height) / 2f;
        // 从外往里画边框，每圈 borderThickness 宽
        if (hasOutside && borderThickness > 0) {
            // With thickness 10 and radius 50, the outer ring spans 40 to 50, the inner ring 30 to
            // 40, and the image gets radius 30.
            radius = drawRing(canvas, cx, cy, radius, outsideColor);
        }
        if (hasInside && borderThickness > 0) {
            radius = drawRing(canvas, cx, cy, radius, insideColor);
        }
        // If the rings use up the whole radius (e.g. thickness 30, both rings, radius 50 leaves
        // -10), the image is skipped.
        if (radius <= 0) {
            return;
        }
        // 图片按中心裁剪缩放到圆的直径
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setShader(null);
    }

    //在半径 outer 以内画一圈边框，返回边框里面剩下的半径
    private float drawRing(Canvas canvas, float cx, float cy, float outer, int color) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(color);
        // A stroke is centred on its path, so radius outer - t/2 makes it cover exactly outer - t
        // to outer.
        canvas.drawCircle(cx, cy, outer - borderThickness / 2f, paint);
        // The returned radius is where the next ring or the image begins.
        return outer - borderThickness;
    }

    /**
     * A BitmapDrawable's own bitmap is used as is; any other drawable is drawn into a new bitmap
     * on every call.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so the view's size is used instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
