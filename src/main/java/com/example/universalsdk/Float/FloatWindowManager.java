/*
 * Keeps the registered floating layouts, keyed by uniqueStr, and adds or removes them through the
 * system WindowManager. addWindowLayout registers one layout per key. bindWindowLayout adds the
 * layout under a new window token, first removing it if it is still attached. unbindWindowLayout
 * takes it out. One shared instance is built from the application context.
 */
package com.example.universalsdk.Float;

import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.ArrayList;

public class FloatWindowManager {

    private static FloatWindowManager instance = null;

    private Context context;

    private ArrayList<FloatWindowLayout> windowViewList = new ArrayList<>();

    private WindowManager windowManager;

    public FloatWindowManager(Context context){
        this.context = context;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The application context is used so the singleton holds no activity; the context passed on
     * later calls is ignored.
     */
    public static FloatWindowManager getInstance(Context context){
        if (instance == null) {
            instance = new FloatWindowManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Keys are compared with ==, that is by reference. The "float" literal used by
     * FloatWindowUtils matches itself because Java interns string literals.
     */
    private Boolean hasWindowLayout(String viewUnique){
        Boolean isExisted = false;
        for (FloatWindowLayout floatWindowLayout : windowViewList) {
            if (floatWindowLayout.uniqueStr() == viewUnique) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * The first layout registered for a key is kept, and later ones with the same key are dropped.
     */
    void addWindowLayout(FloatWindowLayout floatWindowLayout){
        if (!hasWindowLayout(floatWindowLayout.uniqueStr())) {
            windowViewList.add(floatWindowLayout);
        }
    }

    void bindWindowLayout(String viewUnique, IBinder token){
        for (final FloatWindowLayout floatWindowLayout : windowViewList) {
            if (floatWindowLayout.uniqueStr() == viewUnique) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams)floatWindowLayout.getLayoutParams();
                System.out.println("报表");
                System.out.println(floatWindowLayout.isAttachedToWindow());
                // WindowManager throws if a view that is already added is added again, so an
                // attached layout is removed before being re-added under the new token.
                if (floatWindowLayout.isAttachedToWindow()) {
                    System.out.println("删除了");
                    windowManager.removeView(floatWindowLayout);
                }
                System.out.println("添加了");
                // The layout's existing params are reused, which keeps its x and y, and only the
                // token is swapped; null params get fresh defaults.
                windowManager.addView(floatWindowLayout, FloatWindowUtils.getInstance().updateLayoutParams(params,token));
                floatWindowLayout.setAddToWindowManager(true);
            }
        }
    }

    public void unbindWindowLayout(String viewUnique){
        for (FloatWindowLayout floatWindowLayout : windowViewList) {
            // A non-null handler serves as the attached test, since removing a view that was never
            // added throws.
            if (floatWindowLayout.uniqueStr() == viewUnique && floatWindowLayout.getHandler() != null) {
                windowManager.removeView(floatWindowLayout);
                floatWindowLayout.setAddToWindowManager(false);
            }
        }
    }
}
