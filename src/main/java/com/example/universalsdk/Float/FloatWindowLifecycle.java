/*
 * Activity lifecycle callbacks that attach the floating window to whichever activity is resumed
 * and detach it when that activity pauses. The panel window needs the host activity's window
 * token, which exists only once the decor view is attached. onActivityResumed binds at once when
 * the token is present; otherwise it waits for the next global layout pass. The other callbacks do
 * nothing.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class FloatWindowLifecycle implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> weakReference = null;

    /**
     * Held weakly so that this long-lived callback object does not keep the listener, and through
     * it the activity, alive.
     */
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> weakGlobalListener = null;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        System.out.println("页面开始了");
        weakReference = new WeakReference<Activity>(activity);
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (decorView.getWindowToken() != null) {
            FloatWindowUtils.getInstance().bindDebugPanelFloatWindow(activity, decorView.getWindowToken());
            // Binding has just happened directly, so a listener registered on an earlier resume is
            // dropped from this observer.
            if (weakGlobalListener != null) {
                ViewTreeObserver.OnGlobalLayoutListener globalListener = weakGlobalListener.get();
                observer.removeOnGlobalLayoutListener(globalListener);
            }
        } else {
            // The window token is not ready yet; bind once the first layout has happened
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The token may still be null on this pass. The listener is removed either
                    // way, so binding is attempted only once per registration.
                    if (activity.getWindow().getDecorView().getWindowToken() != null)  {
                        FloatWindowUtils.getInstance().bindDebugPanelFloatWindow(activity, activity.getWindow().getDecorView().getWindowToken());
                    }
                    // The observer is fetched again from decorView because the one captured
                    // earlier may no longer be alive, and removing a listener from a dead observer
                    // throws.
                    ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            };
            observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
            weakGlobalListener = new WeakReference<>(onGlobalLayoutListener);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // The window is removed on pause so it does not stay on a token whose activity is leaving;
        // the next resumed activity binds it again.
        FloatWindowUtils.getInstance().unbindDebugPanelFloatWindow(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
