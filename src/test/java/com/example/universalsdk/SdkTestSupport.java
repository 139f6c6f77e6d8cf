package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.FloatWindowLifecycle;
import com.example.universalsdk.Float.FloatWindowManager;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.Utils.CodeImage;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.models.JuHeTouFangModel;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeWebAction;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import sdkserver.SdkServer;

/** Test helpers: a fresh process for each test, waiting on the SDK's worker thread, opening started pages. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * Captured from the first server() call, so that call must come before any test changes
     * initSettings.
     */
    private static Map<String, Object> serverDefaults;

    /** The stand-in server, its init settings back at their defaults. */
    public static SdkServer server() {
        SdkServer server = SdkServer.start();
        if (serverDefaults == null) {
            serverDefaults = new HashMap<>(server.initSettings);
        }
        // Clearing first also drops keys added by earlier tests, not just changed ones.
        server.initSettings.clear();
        server.initSettings.putAll(serverDefaults);
        return server;
    }

    /** The SDK's process-wide state as a newly started game has it. */
    public static void freshProcess() throws Exception {
        // Stopped before the reset, so no old timer runs against the state reset below.
        stopFloatTimers();
        resetSingletons(CommonStatus.class, SaveInfoUtils.class, UserInfoManager.class, SendHttp.class,
                BuildParameters.class, CodeImage.class, FloatWindowUtils.class, FloatWindowManager.class,
                NoticeDialog.class, JuHeSdk.class, JuHeTouFangModel.class, JuHeUserInfo.class, JuHeWebAction.class);
        // Boolean flags are not of the class's own type, so resetSingletons leaves them and they
        // are set here.
        for (String flag : new String[]{"toufang_sdk_inited", "toufang_sdk_inited_in_application"}) {
            Field field = JuHeTouFangModel.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Plain static fields are reset by hand.
        WeiXinController.isShowCorner = false;
        WeiXinController.isFirstCorner = false;
        WeiXinController.weiXinAppId = "";
        UniversalActivity.cancelUpdateCallback = null;
        GDTAction.reset();
        // and none of the float window lifecycle callbacks earlier starts registered on the application
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        for (Iterator<?> it = ((List<?>) field.get(RuntimeEnvironment.getApplication())).iterator(); it.hasNext(); ) {
            if (it.next() instanceof FloatWindowLifecycle) {
                it.remove();
            }
        }
    }

    /** A game activity with the SDK started through JuHeSdk, as the plug-in does; returns once init succeeded. */
    public static Activity startGame() throws Exception {
        return startGame(new HashMap<String, Object>());
    }

    /** As startGame(), with these init settings on the stand-in server. */
    public static Activity startGame(Map<String, Object> initSettings) throws Exception {
        // An array, since the callback can only write through an effectively final local.
        final boolean[] done = new boolean[1];
        Activity game = startInit(initSettings, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject result) {
                done[0] = true;
            }

            @Override
            public void onInitFailed(String code, String msg, String extra) {
                fail("init failed: " + msg);
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return game;
    }

    /** Starts the SDK as startGame() does, with these init settings, without waiting; returns the game activity. */
    public static Activity startInit(Map<String, Object> initSettings, OnInitCallBack callBack) throws Exception {
        // server() first restores the defaults, so settings from an earlier call do not carry
        // over.
        server().initSettings.putAll(initSettings);
        // Runs before the activity exists, so onCreate sees no singletons from earlier tests.
        freshProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate must come before init: JuHeWebAction reads channel_config.xml through the
        // context set there.
        JuHeSdk.getInstance().onCreate(game);
        JuHeSdk.getInstance().doJuHeInit(game, callBack);
        return game;
    }

    /** startGame(initSettings), then this new account registered and logged in through the login page. */
    public static void startLoggedIn(Map<String, Object> initSettings, String account, String pass, Logins logins)
            throws Exception {
        startGame(initSettings);
        register(account, pass);
        login(account, pass, logins);
        waitForLogin(logins);
    }

    /** Creates an account on the stand-in server (setup only; the SDK's own registration has its tests). */
    public static void register(String account, String pass) throws Exception {
        // The account must be new, or post fails.
        post("user_register", "account", account, "password", pass);
    }

    /** A setup request to the stand-in server (urlMap key; form: name, value, ...); fails unless accepted. */
    public static JSONObject post(String key, String... form) throws Exception {
        JSONObject answer = send(key, form);
        // The assertion message carries the whole answer.
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer;
    }

    /** The status the stand-in server answers this request with. */
    public static int status(String key, String... form) throws Exception {
        return send(key, form).getInt("status");
    }

    private static JSONObject send(String key, String... form) throws Exception {
        Map<String, String> map = new HashMap<>();
        // The form is name, value pairs; an odd length throws on the missing value.
        for (int i = 0; i < form.length; i += 2) {
            map.put(form[i], form[i + 1]);
        }
        // The key must be in urlMap; an unknown key sends a null URL.
        return SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get(key), map);
    }

    /** The text field of a commonView_edit row with the given id. */
    public static EditText edit(View page, String rowId) {
        View row = page.findViewById(MResource.getIdByName(page.getContext(), "id", rowId));
        // Every row has the same commonEdit_edit id, so it is looked up inside the row.
        return (EditText) row.findViewById(MResource.getIdByName(page.getContext(), "id", "commonEdit_edit"));
    }

    /** The view with the given id name. */
    public static View view(View page, String id) {
        return page.findViewById(MResource.getIdByName(page.getContext(), "id", id));
    }

    /** The text of the TextView with the given id name. */
    public static String text(View page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** The string resource with this name. */
    public static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    /** The activity's window content. */
    public static View root(Activity page) {
        return page.getWindow().getDecorView();
    }

    /** Taps the view with the given id name and runs what the tap posted. */
    public static void click(View page, String id) {
        view(page, id).performClick();
        idle();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        // Delayed messages are not run; tick moves the clock for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by these seconds, running what falls due. */
    public static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the NoticeDialog with this message and closes it with its button. */
    public static void expectNotice(final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(text(dialog.getWindow().getDecorView(), "notifyContentView"));
            }
        });
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "notifyExitButton");
    }

    /** The login page doJuHeLogin opens. */
    public static UniversalActivity openLogin(OnLoginCallBack callBack) {
        JuHeSdk.getInstance().doJuHeLogin(callBack);
        return openStarted(UniversalActivity.class);
    }

    /** Sends the login page's account form with this account and password. */
    public static void submitLogin(View page, String account, String pass) {
        edit(page, "userLogin_accountEdit").setText(account);
        edit(page, "userLogin_passEdit").setText(pass);
        view(page, "userLogin_loginButton").performClick();
    }

    /** Logs in through doJuHeLogin and the login page's form; returns the login page's activity. */
    public static UniversalActivity login(String account, String pass, OnLoginCallBack callBack) throws Exception {
        UniversalActivity page = openLogin(callBack);
        submitLogin(root(page), account, pass);
        return page;
    }

    /** Sends the real-name form (CommonVerifyId) with this name and ID card. */
    public static void verifyId(View page, String name, String idCard) {
        edit(page, "commonVerifyId_realNameEdit").setText(name);
        edit(page, "commonVerifyId_idCardEdit").setText(idCard);
        view(page, "commonVerifyId_button").performClick();
    }

    /** What the game's login callback was told: the user id of the last login (null before), the logins, the logouts. */
    public static class Logins implements OnLoginCallBack {
        /**
         * Volatile, since the callback may run on a worker thread while waitForLogin polls from
         * the test thread.
         */
        public volatile String userId;
        public int successes;
        public int logouts;

        @Override
        public void onLoginSuccess(JuHeUserInfo info) {
            successes++;
            // Off the main thread a marker is stored instead, so tests that check the id also
            // check the thread.
            userId = Looper.myLooper() == Looper.getMainLooper() ? info.getJuhe_userid() : "not on the UI thread";
        }

        @Override
        public void onLoginFailed(String code, String message, String extra) {
        }

        @Override
        public void onLogoutSuccess(String result) {
            logouts++;
        }
    }

    /** The player leaves the SDK's screen before an answer comes: its pages are taken down, as when it closes. */
    public static void leave(FragmentActivity page) {
        FragmentTransaction transaction = page.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        // commitNow runs at once, so the pages are gone when this returns.
        transaction.commitNow();
    }

    /** Holds the SDK's worker thread, as a slow answer would, until go(). */
    public static final class HeldWorker {
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Submitted on construction. The executor has a single thread, so every later task waits
         * behind this one.
         */
        private final Future<Thread> held = CommonStatus.getInstance().singleThreadExecutor.submit(new Callable<Thread>() {
            @Override
            public Thread call() throws Exception {
                latch.await();
                return Thread.currentThread();
            }
        });

        /** Lets the worker go on and runs what it posts; true when what it had queued threw nothing (the thread lives on). */
        public boolean go() throws Exception {
            latch.countDown();
            // A single-thread executor replaces its thread when a task dies with an exception, so
            // a different thread here means one did.
            Thread before = held.get();
            Thread after = CommonStatus.getInstance().singleThreadExecutor.submit(new Callable<Thread>() {
                @Override
                public Thread call() {
                    return Thread.currentThread();
                }
            }).get();
            // Runs what the worker posted to the main looper.
            idle();
            return before == after;
        }
    }

    /** Waits until the game is told of a login. */
    public static void waitForLogin(final Logins logins) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logins.userId != null;
            }
        });
    }

    /** Shows the float ball through JuHeSdk; returns it once shown. */
    public static FloatImage showFloat() throws Exception {
        JuHeSdk.getInstance().doJuHeShowFloat();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonStatus.getInstance().floatImage != null;
            }
        });
        idle();
        return CommonStatus.getInstance().floatImage;
    }

    /**
     * Ends the edge-tuck timer threads of earlier tests' float windows: a process has one float window,
     * and those threads would act on this test's float ball with their own window's state.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void stopFloatTimers() {
        // Threads are found by FloatWindowLayout inner-class frames on their stacks; a thread not
        // inside one at this moment is missed.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith(FloatWindowLayout.class.getName() + "$")) {
                    entry.getKey().stop();
                    break;
                }
            }
        }
    }

    /** Drops each singleton the given classes hold of themselves, as a new process would start without them. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static, non-final fields of the class's own type are cleared; other static
                // fields keep their values.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the SDK's HTTP calls run on its own thread). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s. The looper runs each round so results the worker posts are
        // delivered.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives worker threads time between checks.
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Creates and shows the activity the SDK last started. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call sees the next start.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("not started: " + type.getName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
