/*
 * View that draws one bitmap with a red outline and lets the user drag it by touch. A press inside
 * the bitmap records the grab offset, and move or up events shift the rectangle by that offset and
 * repaint only the area it covered before and after.
 */
package com.beltedex.custom.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * paint is static and shared by every instance; width and height are each view's own bitmap size.
 */
public class CustomView extends View {
    private Bitmap bm;
    private Rect rect;
    private int deltaX;
    private int deltaY;
    private int width = 40;
    private int height = 40;
    private static Paint paint = new Paint();

    public CustomView(Context context, AttributeSet attrs,Bitmap bm) {
        super(context, attrs);
        this.bm   = bm;
        width  = bm.getWidth();
        height = bm.getHeight();
        this.rect = new Rect(0, 0, width, height);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bm, rect.left, rect.top, paint);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Returning false for a press outside the image means the view gets no further events
            // for that gesture, so only drags that start on the bitmap move it.
            if (rect.contains(x, y)) {
                this.deltaX = x - rect.left;
                this.deltaY = y - rect.top;
            } else {
                return false;
            }
            break;
        }

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP: {
            // The old bounds grow by 2 pixels so that the outline on the edge is repainted too.
            // For example, rect (0,0,40,40) grabbed at (10,15) and moved to (50,60) becomes
            // (40,45,80,85), and the repainted area is (-2,-2,80,85).
            Rect old = new Rect(rect.left - 2, rect.top - 2, rect.right + 2, rect.bottom + 2);

            rect.left  = x - deltaX;
            rect.top   = y - deltaY;
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;

            old.union(rect);
            invalidate(old);
            break;
        }
        }
        return true;
    }
}
