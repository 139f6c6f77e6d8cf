/*
 * Drives the example game under Robolectric against a local server until the SDK starts its login
 * activity, then reports the init result and captures that screen. Each polling round advances the
 * main looper by 100 ms of virtual time, so delayed logins posted by the game run, and then checks
 * for a started activity. Once an intent appears and CommonStatus holds the init mapper, the
 * intent is built into a UniversalActivity, its fragments are listed, and its decor view is drawn
 * into a bitmap saved as a PNG.
 */
package com.drarilor.kygl.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.init.Mapper.IconMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;

/**
 * The start: runs the example game on Robolectric (the Android host here) against the stand-in
 * server, until the SDK shows its login page, then prints what happened and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        SdkServer.start();
        System.out.println("[start] stand-in server on localhost:" + System.getProperty("sdkserver.port", "18080"));
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Intent page = null;
        // The 20 s deadline is wall-clock time; the sleep below gives real time to background
        // threads between virtual-time rounds.
        long end = System.currentTimeMillis() + 20000;
        while (page == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        IconMapper init = CommonStatus.getInstance().getIconMapper();
        // Either one missing ends the test with a message but without failing it, since nothing is
        // asserted.
        if (page == null || init == null) {
            System.out.println("[start] init failed: no login page came up");
            return;
        }
        System.out.println("[start] init succeeded: login_status=" + init.getLogin_status()
                + " register_status=" + init.getRegister_status() + " pact_url=" + init.getPact_url());
        // idle() then runs the work the setup posted, so fragments are attached before they are
        // listed.
        UniversalActivity activity = Robolectric.buildActivity(UniversalActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] page shown: " + CommonStatus.getInstance().getPage());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("[start]   fragment: " + fragment.getClass().getName());
        }
        View screen = activity.getWindow().getDecorView();
        // Under native graphics mode the draw renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; if target does not exist the FileOutputStream
        // constructor throws.
        File png = new File("target/example-login.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[start] screenshot: " + png);
    }
}
