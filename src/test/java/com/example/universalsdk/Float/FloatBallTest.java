package com.example.universalsdk.Float;

import static com.example.universalsdk.SdkTestSupport.idle;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.showFloat;
import static com.example.universalsdk.SdkTestSupport.startLoggedIn;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.SdkTestSupport.Logins;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.juhesdk.JuHeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballFollowsTheGameDragsSnapsTucksAndOpensTheUserCentre() throws Exception {
        Map<String, Object> init = new HashMap<>();
        // Taken as a percentage of the usable height (checked at params.y below).
        init.put("icon_place", 25);
        init.put("activity_swith", 1);
        startLoggedIn(init, "ucuser01", "ucpass01", new Logins());
        // The game comes back to the front: the float window moves to its window.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        FloatWindowLayout floatView = CommonStatus.getInstance().getFloatView();
        assertTrue(floatView.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        // The float window is attached through the game window's token, so it follows that window.
        assertSame(root(game.get()).getWindowToken(), params.token);
        // Paused, the game's window lets it go; resumed, takes it back.
        game.pause();
        // The detach is posted, so the looper must run before the check.
        idle();
        assertFalse(floatView.isAttachedToWindow());
        game.resume();
        idle();
        assertTrue(floatView.isAttachedToWindow());

        final FloatImage ball = showFloat();
        // The init's icon (the stand-in serves a 96 px square; its logo is 240 by 96).
        Bitmap icon = ((BitmapDrawable) ball.getDrawable()).getBitmap();
        assertEquals(96, icon.getWidth());
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Recomputes the ball side the way the layout does: 14% of universalFloat.
        int side = (int) (CommonStatus.getInstance().universalFloat * 0.14);
        int height = game.get().getWindowManager().getDefaultDisplay().getHeight() - side;
        // For example, an 800 px display with a side of 70 gives a height of 730, and -(int)(0.25
        // * 730) = -182.
        assertEquals(-(int) (0.25f * height), params.y);
        // The red-packet corner shows on the first ball of the day.
        assertTrue(WeiXinController.isFirstCorner);
        assertTrue(drawn(ball).contains("hongbao_logo"));

        // Dragged right of the middle and let go, it snaps to the right side.
        int width = game.get().getResources().getDisplayMetrics().widthPixels;
        // From the left edge, half the screen width is past the middle.
        drag(floatView, width / 2);
        release(floatView);
        // The right snap puts the window's left edge at the screen width minus the window width.
        assertEquals(width - floatView.getWidth(), params.x);
        // Resting at a side, it dims and tucks half away at the next 4 s tick.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ball.getAlpha() == 0.4f;
            }
        });
        // Tucked half away: a 96 px ball is shifted by 48.
        assertEquals(ball.getWidth() >> 1, (int) ball.getTranslationX());
        // Pressed, it comes back whole; let go left of the middle, it snaps to the left side.
        drag(floatView, -width / 2);
        // The press alone restores alpha and position, before any release.
        assertEquals(1f, ball.getAlpha(), 0f);
        assertEquals(255, ball.getImageAlpha());
        assertEquals(0, (int) ball.getTranslationX());
        release(floatView);
        assertEquals(0, params.x);

        // A tap clears the corner and opens the user centre.
        ball.performClick();
        assertFalse(WeiXinController.isFirstCorner);
        assertFalse(drawn(ball).contains("hongbao_logo"));
        assertEquals(CommonStatus.EnumPage.UserCenterPage, CommonStatus.getInstance().getPage());
        openStarted(UniversalActivity.class);
        // Opening the user centre hides the float window.
        assertEquals(View.GONE, floatView.getVisibility());

        // Hidden and shown again the same day: no corner; logout removes it.
        JuHeSdk.getInstance().doJuHeHideFloat();
        idle();
        assertNull(CommonStatus.getInstance().floatImage);
        assertEquals(0, floatView.getChildCount());
        assertEquals(View.GONE, floatView.getVisibility());
        // The corner shows once a day, and the tap already used it.
        assertFalse(drawn(showFloat()).contains("hongbao_logo"));
        assertFalse(WeiXinController.isFirstCorner);
        final String[] out = new String[1];
        JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
            @Override
            public void onLogoutSuccess(String result) {
                out[0] = result;
            }

            @Override
            public void onLogoutFailed(String result) {
            }
        });
        assertEquals("logout", out[0]);
        assertNull(CommonStatus.getInstance().floatImage);
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void logoutWithATuckQueuedLeavesTheBallGone() throws Exception {
        startLoggedIn(new HashMap<String, Object>(), "ucuser02", "ucpass02", new Logins());
        showFloat();
        // The UI thread stays busy past a 4 s tick, so the timer's step waits in its queue.
        Thread.sleep(4200);
        FloatViewManager.removeFloatView();
        idle();
        assertNull(CommonStatus.getInstance().floatImage);
        assertEquals(View.GONE, CommonStatus.getInstance().getFloatView().getVisibility());
    }

    /** Presses the ball and moves it by dx. */
    private static void drag(View window, int dx) {
        touch(window, MotionEvent.ACTION_DOWN, 0);
        // The move goes in two steps: 20 px in the drag's direction, then the full dx.
        touch(window, MotionEvent.ACTION_MOVE, Math.signum(dx) * 20);
        touch(window, MotionEvent.ACTION_MOVE, dx);
    }

    /** Lets go and waits out the snap. */
    private static void release(View window) {
        touch(window, MotionEvent.ACTION_UP, 0);
        // The main looper is paused, so 500 ms of its clock lets the snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A touch at dx from the ball's first point (screen coordinates; the window moves with it). */
    private static void touch(View window, int action, float dx) {
        long t = SystemClock.uptimeMillis();
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        // The raw point is in screen coordinates. For example, with x = 100 and dx = 20 the raw x
        // is 125, and the offset below makes the local point (25, 10).
        MotionEvent event = MotionEvent.obtain(t, t, action, x + 5 + dx, 300, 0);
        event.offsetLocation(-x, -290);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What drawing the view puts on a canvas (as Robolectric's legacy graphics describe it). */
    private static String drawn(View view) {
        // A view not yet laid out has a zero size, and createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }
}
