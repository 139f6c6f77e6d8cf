/*
 * A draggable FrameLayout that is hosted directly in the WindowManager as a floating window.
 * onInterceptTouchEvent records where a touch goes down and only takes over the gesture after it
 * moves past the touch slop, so plain taps still reach the child image. onTouchEvent then moves
 * the window by the raw-coordinate delta. On release, touchCancel animates the window to the
 * nearer side edge when stickySide is true. A thread started in the constructor periodically dims
 * and half-hides the image at an edge, and touchMove restores it. Subclasses provide uniqueStr,
 * the key FloatWindowManager uses to find the layout, and stickySide.
 */
package com.example.universalsdk.Float;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.universalsdk.Common.CommonStatus;

abstract public class FloatWindowLayout extends FrameLayout{

    /**
     * Last raw pointer position. touchMove computes each step's delta from it and then updates it,
     * so it must be seeded on ACTION_DOWN.
     */
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    /**
     * Raw position at ACTION_DOWN. It is used only to measure total drift against the touch slop.
     */
    private float downX = 0.0F;

    private float downY = 0.0F;

    private Boolean startMove = false;

    /**
     * The snap animation is kept in a field so that a new ACTION_DOWN can cancel it and let the
     * user catch the window mid-slide.
     */
    private ValueAnimator animator = null;

    /**
     * FloatWindowManager sets this to true after addView and to false after removeView.
     */
    private  Boolean isAddToWindowManager = false;

    public FloatWindowLayout(@NonNull Context context){
        super(context);
        // Every 4 seconds, dim the float ball and tuck it half off-screen when it sits at an edge
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps first and then posts the check to the UI thread, because the
                // layout params and the view's alpha are read and changed there.
                while (true){
                    try {
                        Thread.sleep(4000);
                        if (CommonStatus.getInstance().floatImage != null) {
                            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    // floatImage may have been cleared between the background
                                    // check and this post running, so it is checked again here.
                                    if (CommonStatus.getInstance().floatImage == null) return;
                                    WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
                                    int width = FloatWindowUtils.getInstance().getScreenWidth(getContext());
                                    // x equal to 0 means the window is snapped to the left edge.
                                    // Shifting the image left by half its width hides half of it;
                                    // for example, a 140 px image moves by -140 >> 1 = -70 px.
                                    if (params.x == 0) {
                                        CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                                        CommonStatus.getInstance().floatImage.setTranslationX(-CommonStatus.getInstance().floatImage.getWidth() >> 1);
                                    } else {
                                        // Only an exact match with the right-edge position counts;
                                        // a window left anywhere else stays opaque.
                                        if (params.x + CommonStatus.getInstance().floatImage.getWidth() == width) {
                                            CommonStatus.getInstance().floatImage.setAlpha(0.4f);
                                            CommonStatus.getInstance().floatImage.setTranslationX(CommonStatus.getInstance().floatImage.getWidth() >> 1);
                                        }
                                    }
                                }
                            });
                        }
                    }catch (InterruptedException e){

                    }
                }
            }
        });
        thread.start();
    }

    abstract public String uniqueStr();

    abstract public Boolean stickySide();

    public Boolean getAddToWindowManager() {
        return isAddToWindowManager;
    }

    public void setAddToWindowManager(Boolean addToWindowManager) {
        isAddToWindowManager = addToWindowManager;
    }

    /**
     * Converts a percent into a WindowManager y offset. With the CENTER_VERTICAL gravity set in
     * FloatWindowUtils, y is measured from the vertical centre, so 50 maps to 0. The usable height
     * removes the icon size, universalFloat * 0.14. Example: with a display height of 1920 and
     * universalFloat of 1000, height is 1780; 25 gives y = -445 (above centre) and 75 gives +445.
     */
    public void setPosition(float percent){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context. WINDOW_SERVICE);
        int height = (int)(wm.getDefaultDisplay().getHeight() - CommonStatus.getInstance().universalFloat * 0.14);
        int y;
        if (percent < 50) {
            y = -(int) ((50.0f - percent) / 100.0f * height);
        } else {
            y = (int) ((percent - 50.0f) / 100.0f * height);
        }
        Log.v("yzh","高度：："+height);
        Log.v("yzh","悬浮球位置："+y);
        // The cast needs WindowManager.LayoutParams, which the view has only after it has been
        // added through FloatWindowManager.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
        params.y = y;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context. WINDOW_SERVICE);
        windowManager.updateViewLayout(this, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // ACTION_DOWN also goes through touchMove. Because lastX and lastY were just set on
        // intercept, the delta is zero, and the call only restores the image's opacity and offset.
        switch (event.getAction()){
            case MotionEvent. ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:{
                touchMove(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                touchCancel();
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    private void touchMove(MotionEvent event){
        // Undoes the dimming and half-hide before moving. floatImage must be non-null here.
        if (CommonStatus.getInstance().floatImage.getAlpha() != 1 || CommonStatus.getInstance().floatImage.getTranslationX() != 0) {
            CommonStatus.getInstance().floatImage.setAlpha(1f);
            CommonStatus.getInstance().floatImage.setTranslationX(0);
        }
        float x = event.getRawX();
        float y = event.getRawY();
        int dx = Float.valueOf(x - lastX).intValue();
        int dy = Float.valueOf(y - lastY).intValue();
        lastX = x;
        lastY = y;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
        params.x += dx;
        params.y += dy;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(this, params);
    }

    private void touchCancel(){
        if (stickySide()) {
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
            int width = FloatWindowUtils.getInstance().getScreenWidth(getContext());
            // Snaps to the edge nearer the window's centre. Example: with a 1080 px screen and a
            // 140 px wide layout, x = 500 puts the centre at 570, past 540, so it goes to 940; x =
            // 300 puts the centre at 370, so it goes to 0.
            int nearestX = (params.x + getWidth() / 2) > (width / 2) ?( width - getWidth()) : 0;
            int startX = params.x;
            int endX = nearestX;
            animator = ValueAnimator.ofInt(startX, endX);
            animator.setDuration(200);
            animator.setInterpolator(animator.getInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.x = (Integer) animation.getAnimatedValue();
                    // If the window was removed mid-animation, for instance by an unbind on pause,
                    // the animation stops instead of updating a detached view.
                    if (FloatWindowLayout.this.isAttachedToWindow()) {
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context. WINDOW_SERVICE);
                        windowManager.updateViewLayout(FloatWindowLayout.this, params);
                    } else {
                        animation.cancel();
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // Stopping a running snap leaves params.x wherever the animation had reached, and
                // the drag continues from there.
                if (animator != null) {
                    animator.cancel();
                }
                startMove = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                startMove = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Drift is measured from the down point rather than from the last move, so a slow
                // drag still crosses the slop.
                float dX = Math.abs(ev.getRawX() - downX);
                float dY = Math.abs(ev.getRawY() - downY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (startMove || (dX > slop || dY > slop)) {
                    return  true;
                }
            }
        }
        return false;
    }
}
