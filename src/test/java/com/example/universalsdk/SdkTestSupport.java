package com.example.universalsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.FloatWindowManager;
import com.example.universalsdk.Float.FloatWindowUtils;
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

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/** Test helpers: a fresh process for each test, waiting on the SDK's worker thread, opening started pages. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    private static Map<String, Object> serverDefaults;

    /** The stand-in server, its init settings back at their defaults. */
    public static SdkServer server() {
        SdkServer server = SdkServer.start();
        if (serverDefaults == null) {
            serverDefaults = new HashMap<>(server.initSettings);
        }
        server.initSettings.clear();
        server.initSettings.putAll(serverDefaults);
        return server;
    }

    /** The SDK's process-wide state as a newly started game has it. */
    public static void freshProcess() throws Exception {
        stopFloatTimers();
        resetSingletons(CommonStatus.class, SaveInfoUtils.class, UserInfoManager.class, SendHttp.class,
                BuildParameters.class, CodeImage.class, FloatWindowUtils.class, FloatWindowManager.class,
                NoticeDialog.class, JuHeSdk.class, JuHeTouFangModel.class, JuHeUserInfo.class, JuHeWebAction.class);
        for (String flag : new String[]{"toufang_sdk_inited", "toufang_sdk_inited_in_application"}) {
            Field field = JuHeTouFangModel.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        WeiXinController.isShowCorner = false;
        WeiXinController.isFirstCorner = false;
        WeiXinController.weiXinAppId = "";
        UniversalActivity.cancelUpdateCallback = null;
        GDTAction.reset();
    }

    /** A game activity with the SDK started through JuHeSdk, as the plug-in does; returns once init succeeded. */
    public static Activity startGame() throws Exception {
        return startGame(new HashMap<String, Object>());
    }

    /** As startGame(), with these init settings on the stand-in server. */
    public static Activity startGame(Map<String, Object> initSettings) throws Exception {
        server().initSettings.putAll(initSettings);
        freshProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JuHeSdk.getInstance().onCreate(game);
        final boolean[] done = new boolean[1];
        JuHeSdk.getInstance().doJuHeInit(game, new OnInitCallBack() {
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

    /** Creates an account on the stand-in server (setup only; the SDK's own registration has its tests). */
    public static void register(String account, String pass) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("account", account);
        form.put("password", pass);
        JSONObject answer = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_register"), form);
        if (answer.getInt("status") != 1) {
            fail("register: " + answer);
        }
    }

    /** The text field of a commonView_edit row with the given id. */
    public static EditText edit(View page, String rowId) {
        View row = page.findViewById(MResource.getIdByName(page.getContext(), "id", rowId));
        return (EditText) row.findViewById(MResource.getIdByName(page.getContext(), "id", "commonEdit_edit"));
    }

    /** The view with the given id name. */
    public static View view(View page, String id) {
        return page.findViewById(MResource.getIdByName(page.getContext(), "id", id));
    }

    /** Logs in through doJuHeLogin and the login page's form; returns the login page's activity. */
    public static UniversalActivity login(String account, String pass, OnLoginCallBack callBack) throws Exception {
        JuHeSdk.getInstance().doJuHeLogin(callBack);
        UniversalActivity page = openStarted(UniversalActivity.class);
        View root = page.getWindow().getDecorView();
        edit(root, "userLogin_accountEdit").setText(account);
        edit(root, "userLogin_passEdit").setText(pass);
        view(root, "userLogin_loginButton").performClick();
        return page;
    }

    /**
     * Ends the edge-tuck timer threads of earlier tests' float windows: a process has one float window,
     * and those threads would act on this test's float ball with their own window's state.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void stopFloatTimers() {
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
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the SDK's HTTP calls run on its own thread). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Creates and shows the activity the SDK last started. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("not started: " + type.getName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
