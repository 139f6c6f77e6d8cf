/*
 * Hosts the channel plug-in inside a bare activity. onCreate hands one result listener to both the
 * SDK manager and the listener container, wraps itself in the plug-in activity, initialises the
 * plug-in, then schedules a login on the main-thread handler. The listener reposts that same login
 * runnable while login results come back with code 2. Lifecycle calls go to the plug-in activity
 * after super on the way up and before super on the way down.
 */
package com.drarilor.kygl.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jiuwan.sdk.callback.ChannelResultListener;
import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;
import com.jw.sdk.huanyu.HuanYuPlugin;
import com.jw.sdk.huanyu.HuanYuPluginActivity;

/**
 * Example game: plays the host framework's part and no more. It creates the channel plug-in with
 * itself, forwards its lifecycle, starts the plug-in and asks for login once init is done, and
 * prints every result the plug-in reports.
 */
public class ExampleGameActivity extends Activity {
    private final HuanYuPlugin plugin = new HuanYuPlugin();
    private HuanYuPluginActivity pluginActivity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts login calls made, not results; the listener reads it to cap retries.
     */
    private int loginTries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelResultListener listener = new ChannelResultListener() {
            @Override
            public void onResult(String kind, int code, String msg, Object data) {
                System.out.println("[game] " + kind + " result: code=" + code + " msg=" + msg);
                // Code 2 before init is done: the plug-in retries init, so ask again a little later.
                if (kind.equals("login") && code == 2 && loginTries < 10) {
                    handler.postDelayed(login, 1000);
                }
            }
        };
        ChannelSdkManager.getInstance().setListener(listener);
        ChannelListenerContainer.getInstance().setListener(listener);
        // Must exist before onStart, since every lifecycle override dereferences it.
        pluginActivity = new HuanYuPluginActivity(this);
        pluginActivity.onCreate();
        plugin.initActivity(this);
        // With the try cap, at most ten logins run: after the tenth call loginTries is 10, so a
        // further code 2 is not reposted.
        handler.postDelayed(login, 1000);
    }

    /**
     * A field initializer, so it is set at construction, before onCreate posts it.
     */
    private final Runnable login = new Runnable() {
        @Override
        public void run() {
            loginTries++;
            plugin.login(ExampleGameActivity.this);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        pluginActivity.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginActivity.onResume();
    }

    @Override
    protected void onPause() {
        pluginActivity.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        pluginActivity.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        pluginActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish() runs only from onConfirm, so the activity stays open unless the plug-in
        // confirms the exit.
        plugin.onExit(new ExitListener() {
            @Override
            public void onConfirm() {
                System.out.println("[game] exit confirmed");
                finish();
            }
        });
    }
}
