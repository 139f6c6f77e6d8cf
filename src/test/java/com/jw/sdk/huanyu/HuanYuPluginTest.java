/*
 * Tests HuanYuPlugin by driving it from a Robolectric game activity, the same way the jiuwan host
 * does. startPlugin resets the process and puts one listener on both ChannelSdkManager and
 * ChannelListenerContainer, which turns every report into a "kind:code" string in results. Tests
 * then poll results, the float ball held in CommonStatus, the actions GDTAction recorded, and
 * ShadowLog output under the tags "toufang" and "JuHeSdk". drain() runs whatever is queued on the
 * SDK's single worker thread and then on the UI thread before any state is read.
 */
package com.jw.sdk.huanyu;

import static com.example.universalsdk.SdkTestSupport.freshProcess;
import static com.example.universalsdk.SdkTestSupport.idle;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.submitLogin;
import static com.example.universalsdk.SdkTestSupport.tick;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.gartavia.juhesdk.JuHeSdk;
import com.jiuwan.sdk.callback.ChannelResultListener;
import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.config.Configurationer;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The channel plug-in driven as the jiuwan host drives it from a game activity. */
@RunWith(RobolectricTestRunner.class)
public class HuanYuPluginTest {
    /**
     * Synchronized because the listener is called from SDK worker threads while the test thread
     * polls.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final HuanYuPlugin plugin = new HuanYuPlugin();
    private Activity game;

    /** A new game process whose activity hands itself to the plug-in. */
    private void startPlugin() throws Exception {
        server();
        freshProcess();
        ChannelResultListener listener = new ChannelResultListener() {
            @Override
            public void onResult(String kind, int code, String msg, Object data) {
                results.add(kind + ":" + code);
            }
        };
        // The same listener goes on both hosts, so login, pay and result reports land in a single
        // ordered list.
        ChannelSdkManager.getInstance().setListener(listener);
        ChannelListenerContainer.getInstance().setListener(listener);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.initActivity(game);
    }

    /** Starts the plug-in, logs in at once (refused: init still running), then again through the login page. */
    private void startAndLogin(String account) throws Exception {
        startPlugin();
        plugin.login(game);
        // The refusal is delivered synchronously, which makes it the first entry in results.
        assertEquals("login:2", results.get(0));
        // Init has to finish before the second login can open the login page.
        drain();
        register(account, "hypass01");
        plugin.login(game);
        submitLogin(root(openStarted(UniversalActivity.class)), account, "hypass01");
        waitFor("login:1");
    }

    /** Lets the SDK's worker thread finish what it was given, then runs what it handed to the UI thread. */
    private static void drain() throws Exception {
        // The executor is single-threaded and runs tasks in order, so get() on an empty task
        // returns only after every earlier task has finished.
        CommonStatus.getInstance().singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Work that those tasks posted to the main looper runs only when it idles.
        idle();
    }

    private void waitFor(final String result) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.contains(result);
            }
        });
    }

    private static void waitForFloatBall(final boolean shown) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The float ball counts as shown exactly when floatImage is non-null.
                return (CommonStatus.getInstance().floatImage != null) == shown;
            }
        });
    }

    @Test
    public void initThenLoginShowsFloatBallAndGivesLoginData() throws Exception {
        startAndLogin("hyuser01");
        waitForFloatBall(true);
        assertEquals(View.VISIBLE, CommonStatus.getInstance().getFloatView().getVisibility());
        JSONObject data = plugin.getLoginData();
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), data.getString("uid"));
        assertEquals(CommonStatus.getInstance().getUserToken(), data.getString("token"));
        assertEquals("hyuser01", CommonStatus.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void roleDataKeptForUserCentreAndToldToModel() throws Exception {
        startPlugin();
        Map<String, Object> role = new HashMap<>();
        role.put("type", "create");
        role.put("role_id", "hyrole1");
        role.put("role_name", "幻羽");
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        role.put("level", 1);
        // A "create" report stores all four role fields in CommonStatus.
        plugin.uploadRole(role);
        CommonStatus status = CommonStatus.getInstance();
        assertEquals("hyrole1 幻羽 s1 一区", status.role_id + " " + status.role_name + " " + status.server_id + " " + status.server_name);

        // missing values take the plug-in's defaults
        Map<String, Object> start = new HashMap<>();
        start.put("type", "start");
        start.put("role_id", "hyrole2");
        start.put("server_name", "");
        plugin.uploadRole(start);
        // role_name and server_id are missing and server_name is empty, and all three become "-1".
        assertEquals("hyrole2 -1 -1 -1", status.role_id + " " + status.role_name + " " + status.server_id + " " + status.server_name);

        start.put("type", "upgrade");
        plugin.uploadRole(start);
        start.put("type", "exit");
        start.put("role_id", "hyrole3");
        // "exit" stores nothing: role_id stays hyrole2 even though this report carries hyrole3.
        plugin.uploadRole(start);
        assertEquals("hyrole2", status.role_id);
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("toufang")) {
            if (item.msg.startsWith("role")) {
                told.add(item.msg);
            }
        }
        // create, start and upgrade map to roleCreate, roleLogin and roleLevelup, and exit logs no
        // role event.
        assertEquals("[roleCreate, roleLogin, roleLevelup]", told.toString());
        // Lets queued worker tasks finish so they cannot leak into the next test.
        drain();
    }

    @Test
    public void payIsRefusedUntilTheOrderIsPaid() throws Exception {
        startAndLogin("hyuser02");
        JSONObject order = new JSONObject();
        order.put("product_name", "60元宝");
        order.put("product_id", "p60");
        order.put("order", "hyorder01");
        order.put("amount", "6");
        order.put("extend", "x");
        order.put("role_id", "hyrole1");
        order.put("role_name", "幻羽");
        order.put("server_id", "s1");
        order.put("server_name", "一区");
        plugin.pay(order);
        // The server has not marked hyorder01 as paid, so the host gets pay:2 and no PURCHASE is
        // reported.
        waitFor("pay:2");
        assertFalse(GDTAction.actionTypes.contains("PURCHASE"));

        server().markPaid("hyorder02");
        order.put("order", "hyorder02");
        plugin.pay(order);
        waitFor("pay:1");
        int purchase = GDTAction.actionTypes.indexOf("PURCHASE");
        JSONObject reported = GDTAction.actionParams.get(purchase);
        // An amount of "6" is reported as "600", which is 100 times the order amount.
        assertEquals("600", reported.getString("price"));
        assertEquals("600", reported.getString("value"));
        assertEquals("hyorder02", reported.getString("ordernum"));
        assertEquals(plugin.getLoginData().getString("uid"), reported.getString("userid"));

        order.remove("server_name");
        try {
            // A missing field makes pay throw before anything asynchronous starts.
            plugin.pay(order);
            fail("no JSONException");
        } catch (JSONException expected) {
            // the host sees the missing field
        }
    }

    @Test
    public void logoutAndExitDialog() throws Exception {
        startAndLogin("hyuser03");
        waitForFloatBall(true);
        // a logout from the user centre opened by the float ball
        CommonStatus.getInstance().floatImage.performClick();
        UniversalActivity centre = openStarted(UniversalActivity.class);
        ListView list = (ListView) view(root(centre), "baseUserCenter_listView");
        // Row 5 of the user centre list is the logout entry, which reports result:10 and hides the
        // float ball.
        list.getAdapter().getView(5, null, list).performClick();
        waitFor("result:10");
        waitForFloatBall(false);
        assertEquals(View.GONE, CommonStatus.getInstance().getFloatView().getVisibility());
        assertFalse(CommonStatus.getInstance().getHasLogin());

        // logged in again (saved account, auto login), then the game's own logout
        plugin.login(game);
        openStarted(UniversalActivity.class);
        // Advances the clock so the auto login with the saved account goes through without any
        // input.
        tick(4);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count of login:1 reaches two: one from the first login and one from the auto
                // login.
                return Collections.frequency(results, "login:1") == 2;
            }
        });
        waitForFloatBall(true);
        // Cleared so that only what logout reports gets checked.
        results.clear();
        plugin.logout();
        idle();
        // The game's own logout reports the same result:10 as the user centre logout and clears
        // the user and the float ball.
        assertEquals("[result:10]", results.toString());
        assertNull(CommonStatus.getInstance().floatImage);
        assertNull(CommonStatus.getInstance().getUserInfo());
        assertFalse(CommonStatus.getInstance().getHasLogin());

        // An array so the anonymous listener can count confirmations.
        final int[] confirmed = new int[1];
        ExitListener exit = new ExitListener() {
            @Override
            public void onConfirm() {
                confirmed[0]++;
            }
        };
        plugin.onExit(exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // notifyExitGame closes the dialog without confirming; the notifyExitButton click below is
        // the one that calls onConfirm.
        dialog.findViewById(MResource.getIdByName(game, "id", "notifyExitGame")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed[0]);
        plugin.onExit(exit);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(MResource.getIdByName(game, "id", "notifyExitButton")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void extrasGiveChannelSdkVersion() throws Exception {
        // Written into the shared channel configuration, and removed in finally so other tests
        // find it empty.
        Configurationer.getChannelConf().put("channel_sdk_version", "2.1.0");
        try {
            assertEquals("2.1.0", plugin.getPayExt().get("channel_sdk_version"));
            assertEquals("2.1.0", plugin.getLoginExt().get("channel_sdk_version"));
        } finally {
            Configurationer.getChannelConf().remove("channel_sdk_version");
        }
        // Without that key the extras map has no entries at all.
        assertTrue(plugin.getPayExt().isEmpty());
    }

    @Test
    public void lifecycleReachesJuHeSdkAndModel() throws Exception {
        freshProcess();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Wraps the game activity; its onCreate initialises GDT, which records START_APP.
        HuanYuPluginActivity part = new HuanYuPluginActivity(game);
        part.onCreate();
        assertEquals("1100000001", GDTAction.actionSetId);
        assertEquals("[START_APP]", GDTAction.actionTypes.toString());
        part.onStart();
        part.onRestart();
        part.onResume();
        part.onPause();
        part.onStop();
        part.onActivityResult(7, Activity.RESULT_OK, null);
        part.onNewIntent(new Intent("hy.intent"));
        part.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
        part.onDestroy();
        StringBuilder sdk = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JuHeSdk")) {
            // The first word of each JuHeSdk log line names the forwarded callback, so the string
            // shows that each lifecycle call arrived once and in order.
            sdk.append(item.msg.split(" ")[0]).append(' ');
        }
        assertEquals("onCreate onStart onRestart onResume onPause onStop onActivityResult onNewIntent "
                + "onRequestPermissionsResult onDestroy ", sdk.toString());
        List<String> model = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("toufang")) {
            model.add(item.msg);
        }
        // containsAll leaves room for other messages the model logs under the same tag.
        assertTrue(model.toString(), model.containsAll(Arrays.asList("onResume", "onPause")));
    }
}
