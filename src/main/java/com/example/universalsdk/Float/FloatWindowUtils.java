/*
 * Helpers for the single floating window keyed "float". initDebugPanelFloatWindow creates a sticky
 * layout and registers it with CommonStatus and FloatWindowManager. The bind and unbind methods
 * forward to the manager with the same key. updateLayoutParams supplies the window parameters used
 * when the layout is added.
 */
package com.example.universalsdk.Float;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;

public class FloatWindowUtils {

    private static FloatWindowUtils instance = null;

    public static FloatWindowUtils getInstance(){
        if (instance == null) {
            instance = new FloatWindowUtils();
        }
        return instance;
    }

    /**
     * On the first add params is null, so a panel window tied to the token is built. It is not
     * focusable and not touch modal, so key input and touches outside the ball stay with the
     * activity; it uses wrap-content size at the start edge, vertically centred. Later calls only
     * replace the token and keep the position.
     */
    public WindowManager.LayoutParams updateLayoutParams(WindowManager.LayoutParams params, IBinder pToken){
        if (params == null) {
            params = new WindowManager.LayoutParams();
            params.token = pToken;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            params.token = pToken;
        }
        return params;
    }

    /**
     * Width in pixels from the display metrics, used for edge snapping and for the dimming check.
     */
    public int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void bindDebugPanelFloatWindow(Context context, IBinder token){
        FloatWindowManager.getInstance(context).bindWindowLayout("float", token);
    }

    public void unbindDebugPanelFloatWindow(Context context){
        FloatWindowManager.getInstance(context).unbindWindowLayout("float");
    }

    public void initDebugPanelFloatWindow(Context context){
        // The layout is built on the application context; its window token arrives later through
        // bindWindowLayout.
        FloatWindowLayout floatWindowLayout = new FloatWindowLayout(context.getApplicationContext()) {
            @Override
            public String uniqueStr() {
                return "float";
            }

            @Override
            public Boolean stickySide() {
                return true;
            }
        };
        // FloatViewManager reaches this layout through CommonStatus.getFloatView, so this must run
        // before addFloatView.
        CommonStatus.getInstance().setFloatView(floatWindowLayout);
        FloatWindowManager.getInstance(context.getApplicationContext()).addWindowLayout(floatWindowLayout);
    }
}
