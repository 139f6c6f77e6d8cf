package com.example.universalsdk.Float.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.universalsdk.Resource.MResource;

/**
 * The float ball image; it can carry the red-packet badge (hongbao_logo) in its top right corner.
 */
public class FloatImage extends ImageView {

    private boolean isShowCorner = false;
    private Drawable cornerDrawable;

    public FloatImage(Context context) {
        super(context);
    }

    /**
     * 显示角标
     */
    public void showCorner() {
        isShowCorner = true;
        invalidate();
    }

    /**
     * 隐藏角标
     */
    public void hideCorner() {
        isShowCorner = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the image, so it sits on top.
        super.onDraw(canvas);
        if (isShowCorner) {
            // Loaded once, on the first draw that shows the badge, then reused.
            if (cornerDrawable == null) {
                cornerDrawable = getContext().getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "hongbao_logo"));
            }
            // The badge is a square a third of the ball's side, e.g. 42 px on a 126 px ball.
            int size = Math.min(getWidth(), getHeight()) / 3;
            // Top right corner. On a 126 px ball the bounds are (84, 0, 126, 42).
            cornerDrawable.setBounds(getWidth() - size, 0, getWidth(), size);
            cornerDrawable.draw(canvas);
        }
    }
}
