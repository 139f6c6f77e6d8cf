package com.gartavia.juhesdk;

import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.login;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatWindowLifecycle;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.View.AutoLoginView;
import com.example.universalsdk.User.Login.View.RemoteLoginView;
import com.example.universalsdk.User.Login.View.SmsLoginView;
import com.example.universalsdk.User.Login.View.UserLoginView;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkLoginTest {

    private final String[] loggedIn = new String[1];
    private final OnLoginCallBack callBack = new OnLoginCallBack() {
        @Override
        public void onLoginSuccess(JuHeUserInfo info) {
            loggedIn[0] = Looper.myLooper() == Looper.getMainLooper() ? info.getJuhe_userid() : "not on the UI thread";
        }

        @Override
        public void onLoginFailed(String code, String message, String extra) {
        }

        @Override
        public void onLogoutSuccess(String result) {
        }
    };

    @Before
    public void animationsOff() {
        // as the device setting: the auto login spinner would run frames, and each frame moves the clock
        ValueAnimator.setDurationScale(0f);
    }

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        startGame();
        register("lguser01", "secret01");
        UniversalActivity page = login("lguser01", "wrong001", callBack);
        closeNotice("密码错误");
        assertFalse(page.isFinishing());
        assertTrue(SaveInfoUtils.getInstance().getUserInfo().isEmpty());

        edit(root(page), "userLogin_passEdit").setText("secret01");
        view(root(page), "userLogin_loginButton").performClick();
        waitForLogin();
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), loggedIn[0]);
        assertEquals("lguser01", CommonStatus.getInstance().getUserInfo().getAccount());
        assertEquals(CommonStatus.getInstance().getUserToken(), JuHeUserInfo.getInstance().getJuhe_token());
        assertEquals("lguser01", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        assertTrue(page.isFinishing());
    }

    @Test
    public void oneClickMakesAnAccountThenUsesTheNewestSaved() throws Exception {
        startGame();
        UniversalActivity page = openLogin();
        view(root(page), "userLogin_rapidButton").performClick();
        closeNotice(string("notice_saveMap"));
        waitForLogin();
        String account = CommonStatus.getInstance().getUserInfo().getAccount();
        StoreUserInfoMapper saved = SaveInfoUtils.getInstance().getUserInfo().get(0);
        assertEquals(account, saved.getUsername());
        assertEquals("账号：" + account, text(root(page), "rapidView_account"));
        assertEquals("密码：" + saved.getPassword(), text(root(page), "rapidView_pass"));
        String userId = loggedIn[0];

        // next start: the saved account is used, no new one is made
        restartGame(Collections.<String, Object>emptyMap());
        loggedIn[0] = null;
        page = openLogin();
        click(page, "autoLogin_changeAccountButton");
        view(root(page), "userLogin_rapidButton").performClick();
        waitForLogin();
        assertEquals(userId, loggedIn[0]);
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
    }

    @Test
    public void smsLoginSendsACodeAndCountsDown() throws Exception {
        startGame();
        UniversalActivity page = openLogin();
        click(page, "baseLogin_switchSmsLogin");
        View sms = fragment(page, SmsLoginView.class).getView();
        View send = view(sms, "sendSms");
        edit(sms, "userLogin_accountEdit").setText("1310000100");
        send.performClick();
        closeNotice(string("notice_rightPhone"));
        view(sms, "smsLogin_LoginButton").performClick();
        closeNotice(string("notice_rightPhone"));

        edit(sms, "userLogin_accountEdit").setText("13100001001");
        send.performClick();
        closeNotice(string("notice_successSms"));
        int left = Integer.parseInt(((TextView) send).getText().toString().replace("秒", ""));
        assertTrue(left >= 59);
        tick(1);
        assertEquals((left - 1) + "秒", ((TextView) send).getText().toString());
        assertFalse(send.isEnabled());
        tick(60);
        assertEquals(string("sms"), ((TextView) send).getText().toString());
        assertTrue(send.isEnabled());

        edit(sms, "userLogin_passEdit").setText("12345");
        view(sms, "smsLogin_LoginButton").performClick();
        closeNotice(string("notice_rightCode"));
        edit(sms, "userLogin_passEdit").setText(SdkServer.start().lastSmsCode("13100001001", "phone_login"));
        view(sms, "smsLogin_LoginButton").performClick();
        waitForLogin();
        assertEquals("13100001001", CommonStatus.getInstance().getUserInfo().getPhone());
        assertTrue(page.isFinishing());
    }

    @Test
    public void autoLoginCountsDownOrGoesBackToTheLoginPage() throws Exception {
        startGame();
        register("lguser05", "secret05");
        login("lguser05", "secret05", callBack);
        waitForLogin();
        String userId = loggedIn[0];

        restartGame(Collections.<String, Object>emptyMap());
        loggedIn[0] = null;
        UniversalActivity page = openLogin();
        assertEquals("lguser05", text(root(page), "autoLogin_accountText"));
        for (int second = 3; second > 0; second--) {
            assertEquals(second + "秒后自动登录", text(root(page), "autoLogin_timeText"));
            tick(1);
        }
        waitForLogin();
        assertEquals(userId, loggedIn[0]);
        assertTrue(page.isFinishing());

        // change account stops the count and shows the login page with the saved account
        restartGame(Collections.<String, Object>emptyMap());
        loggedIn[0] = null;
        page = openLogin();
        view(root(page), "autoLogin_changeAccountButton").performClick();
        tick(5);
        assertNull(fragment(page, AutoLoginView.class));
        assertEquals("lguser05", edit(root(page), "userLogin_accountEdit").getText().toString());
        assertNull(loggedIn[0]);

        // a refused auto login also ends on the login page
        post("user_update_data", "user_id", userId, "code", "pwd", "type", "resetpwd",
                "old_password", "secret05", "password", "secret55");
        restartGame(Collections.<String, Object>emptyMap());
        page = openLogin();
        tick(3);
        closeNotice("密码错误");
        assertNull(fragment(page, AutoLoginView.class));
        assertNotNull(fragment(page, UserLoginView.class));
        assertNull(loggedIn[0]);
    }

    @Test
    public void newDeviceAsksForTheBoundPhoneCodeOnce() throws Exception {
        Map<String, Object> verify = Collections.<String, Object>singletonMap("verification_status", 1);
        startGame(verify);
        register("lguser06", "secret06");
        post("send_sms", "phone", "13100006001", "type", "phone_login");
        String pass = post("phone_login", "phone", "13100006001",
                "code", SdkServer.start().lastSmsCode("13100006001", "phone_login")).getString("password");
        final UniversalActivity first = login("13100006001", pass, callBack);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(first, RemoteLoginView.class) != null;
            }
        });
        View remote = fragment(first, RemoteLoginView.class).getView();
        assertTrue(text(remote, "remoteLogin_text").contains("131****6001"));
        view(remote, "sendSms").performClick();
        closeNotice(string("notice_successSms"));
        edit(remote, "remoteLogin_edit").setText(SdkServer.start().lastSmsCode("13100006001", "verification"));
        view(remote, "remoteLogin_confirmButton").performClick();
        waitForLogin();
        String userId = loggedIn[0];
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), userId);
        assertTrue(CommonStatus.getInstance().getHasLogin());
        assertTrue(first.isFinishing());

        // verified on this device: the auto login is not asked again
        restartGame(verify);
        loggedIn[0] = null;
        UniversalActivity page = openLogin();
        tick(3);
        waitForLogin();
        assertEquals(userId, loggedIn[0]);
        assertNull(fragment(page, RemoteLoginView.class));

        // no bound phone: told to bind one, then logged in
        restartGame(verify);
        loggedIn[0] = null;
        page = openLogin();
        click(page, "autoLogin_changeAccountButton");
        edit(root(page), "userLogin_accountEdit").setText("lguser06");
        edit(root(page), "userLogin_passEdit").setText("secret06");
        view(root(page), "userLogin_loginButton").performClick();
        closeNotice(string("remoteLoginNoPhone"));
        waitForLogin();
        assertEquals("lguser06", CommonStatus.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void savedAccountsDropDownNewestFirst() throws Exception {
        startGame();
        SaveInfoUtils.getInstance().SaveAccountInfo("lguser71", "secret71");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SaveInfoUtils.getInstance().SaveAccountInfo("lguser72", "secret72");
        UniversalActivity page = openLogin();
        click(page, "autoLogin_changeAccountButton");
        View row = view(root(page), "userLogin_accountEdit");
        ((ViewGroup) view(row, "commonEdit_rightLayout")).getChildAt(0).performClick();
        ListView list = (ListView) view(root(page), "userLogin_accountSelectionListView");
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View newest = adapter.getView(0, null, list);
        assertEquals("lguser72", text(newest, "accountSelection_accountText"));
        long time = SaveInfoUtils.getInstance().getUserInfo().get(0).getLogintime();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), text(newest, "accountSelection_timeText"));

        adapter.getView(1, null, list).performClick();
        assertEquals("lguser71", edit(root(page), "userLogin_accountEdit").getText().toString());
        assertEquals("secret71", edit(root(page), "userLogin_passEdit").getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        view(newest, "accountSelection_deleteButton").performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SaveInfoUtils.getInstance().getUserInfo().size() == 1;
            }
        });
        assertEquals("lguser71", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void loginStatusPicksTheLoginWaysAndTheAgeNoticeShows() throws Exception {
        UniversalActivity page = null;
        for (String status : new String[]{"2", "3", "1"}) {
            restartGame(Collections.<String, Object>singletonMap("login_status", status));
            page = openLogin();
            assertEquals(status, status.equals("3") ? View.GONE : View.VISIBLE,
                    view(root(page), "baseLogin_switchPassLogin").getVisibility());
            assertEquals(status, status.equals("2") ? View.GONE : View.VISIBLE,
                    view(root(page), "baseLogin_switchSmsLogin").getVisibility());
            assertEquals(status, status.equals("3"), fragment(page, UserLoginView.class).isHidden());
            assertEquals(status, !status.equals("3"), fragment(page, SmsLoginView.class).isHidden());
            assertEquals(View.VISIBLE, view(root(page), "juhe_age_tips").getVisibility());
        }
        click(page, "baseLogin_switchSmsLogin");
        assertTrue(fragment(page, UserLoginView.class).isHidden());
        assertFalse(fragment(page, SmsLoginView.class).isHidden());
        click(page, "baseLogin_switchPassLogin");
        assertFalse(fragment(page, UserLoginView.class).isHidden());
    }

    /** The game started again as a new process. */
    private static void restartGame(Map<String, Object> settings) throws Exception {
        dropOldLifecycles();
        startGame(settings);
    }

    /** A new process has none of the float window lifecycle callbacks the old one registered on the application. */
    static void dropOldLifecycles() throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        List<?> callbacks = (List<?>) field.get(RuntimeEnvironment.getApplication());
        for (Iterator<?> it = callbacks.iterator(); it.hasNext(); ) {
            if (it.next() instanceof FloatWindowLifecycle) {
                it.remove();
            }
        }
    }

    private UniversalActivity openLogin() {
        JuHeSdk.getInstance().doJuHeLogin(callBack);
        return openStarted(UniversalActivity.class);
    }

    private void waitForLogin() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0] != null;
            }
        });
    }

    private static View root(UniversalActivity page) {
        return page.getWindow().getDecorView();
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(UniversalActivity page, String id) {
        view(root(page), id).performClick();
        idle();
    }

    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    /** Waits for the NoticeDialog with this message and closes it with its button. */
    private static void closeNotice(final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(((TextView) dialog.findViewById(MResource.getIdByName(
                        dialog.getContext(), "id", "notifyContentView"))).getText().toString());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", "notifyExitButton")).performClick();
        idle();
    }

    /** The added fragment of this type, child fragments included; null when none. */
    private static <T extends Fragment> T fragment(FragmentActivity page, Class<T> type) {
        return find(page.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : find(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A request to the stand-in server, for setup. */
    private static JSONObject post(String key, String... form) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            map.put(form[i], form[i + 1]);
        }
        JSONObject answer = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get(key), map);
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer;
    }
}
