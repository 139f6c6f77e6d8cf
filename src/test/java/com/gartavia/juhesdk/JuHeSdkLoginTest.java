/*
 * Walks the SDK's login flows through real pages under Robolectric: account and password,
 * one-click accounts, SMS codes with their send countdown, the three-second auto login, new-device
 * phone checks, the real-name dialog, the saved-account drop-down and the login_status switch.
 * Each test starts the game through SdkTestSupport, drives views by their id names, and reads
 * results from Logins, CommonStatus and SaveInfoUtils. post calls set up users or change passwords
 * directly on the server, and SdkServer.start() gives the last SMS code sent. fragment and find
 * locate fragments, nested ones included.
 */
package com.gartavia.juhesdk;

import static com.example.universalsdk.SdkTestSupport.click;
import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.expectNotice;
import static com.example.universalsdk.SdkTestSupport.leave;
import static com.example.universalsdk.SdkTestSupport.login;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.post;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.startLoggedIn;
import static com.example.universalsdk.SdkTestSupport.string;
import static com.example.universalsdk.SdkTestSupport.submitLogin;
import static com.example.universalsdk.SdkTestSupport.text;
import static com.example.universalsdk.SdkTestSupport.verifyId;
import static com.example.universalsdk.SdkTestSupport.tick;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitForLogin;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.SdkTestSupport.HeldWorker;
import com.example.universalsdk.SdkTestSupport.Logins;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.View.AutoLoginView;
import com.example.universalsdk.User.Login.View.RemoteLoginView;
import com.example.universalsdk.User.Login.View.SmsLoginView;
import com.example.universalsdk.User.Login.View.UserLoginView;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkLoginTest {

    /**
     * Shared login record: userId is set when a login reaches the game, and successes counts those
     * reports. Tests clear userId before each new start so an old value is not taken for a new
     * login.
     */
    private final Logins logins = new Logins();

    @Before
    public void animationsOff() {
        // as the device setting: the auto login spinner would run frames, and each frame moves the clock
        ValueAnimator.setDurationScale(0f);
    }

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        startGame();
        register("lguser01", "secret01");
        // A wrong password shows the server's notice, keeps the page open and saves nothing, so
        // accounts are stored only after a successful login.
        UniversalActivity page = login("lguser01", "wrong001", logins);
        expectNotice("密码错误");
        assertFalse(page.isFinishing());
        assertTrue(SaveInfoUtils.getInstance().getUserInfo().isEmpty());

        // The same page is reused after the failure; only the password is corrected.
        edit(root(page), "userLogin_passEdit").setText("secret01");
        view(root(page), "userLogin_loginButton").performClick();
        waitForLogin(logins);
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), logins.userId);
        assertEquals("lguser01", CommonStatus.getInstance().getUserInfo().getAccount());
        // After login the JuHe token matches the SDK's user token.
        assertEquals(CommonStatus.getInstance().getUserToken(), JuHeUserInfo.getInstance().getJuhe_token());
        assertEquals("lguser01", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        assertTrue(page.isFinishing());
    }

    @Test
    public void oneClickMakesAnAccountThenUsesTheNewestSaved() throws Exception {
        startGame();
        UniversalActivity page = openLogin(logins);
        // With no saved account, the one-click button creates an account, shows the notice_saveMap
        // notice, and logs in. The rapid view then shows the new account and the password saved
        // for it.
        view(root(page), "userLogin_rapidButton").performClick();
        expectNotice(string("notice_saveMap"));
        waitForLogin(logins);
        String account = CommonStatus.getInstance().getUserInfo().getAccount();
        StoreUserInfoMapper saved = SaveInfoUtils.getInstance().getUserInfo().get(0);
        assertEquals(account, saved.getUsername());
        assertEquals("账号：" + account, text(root(page), "rapidView_account"));
        assertEquals("密码：" + saved.getPassword(), text(root(page), "rapidView_pass"));
        String userId = logins.userId;

        // next start: the saved account is used, no new one is made
        startGame();
        // Cleared so waitForLogin waits for this start's login and not the previous one.
        logins.userId = null;
        page = openLogin(logins);
        // A saved account now opens the auto login page first, so change account is needed to
        // reach the one-click button. That button then reuses the saved account: same user id, and
        // still one saved entry.
        click(root(page), "autoLogin_changeAccountButton");
        view(root(page), "userLogin_rapidButton").performClick();
        waitForLogin(logins);
        assertEquals(userId, logins.userId);
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
    }

    @Test
    public void smsLoginSendsACodeAndCountsDown() throws Exception {
        startGame();
        UniversalActivity page = openLogin(logins);
        click(root(page), "baseLogin_switchSmsLogin");
        View sms = fragment(page, SmsLoginView.class).getView();
        View send = view(sms, "sendSms");
        // Ten digits is refused by both the send button and the login button before any request.
        edit(sms, "userLogin_accountEdit").setText("1310000100");
        send.performClick();
        expectNotice(string("notice_rightPhone"));
        view(sms, "smsLogin_LoginButton").performClick();
        expectNotice(string("notice_rightPhone"));

        edit(sms, "userLogin_accountEdit").setText("13100001001");
        send.performClick();
        expectNotice(string("notice_successSms"));
        // The button text is the seconds left plus 秒. It begins at 59 or more, drops by one per
        // tick, and stays disabled. After 60 more ticks it shows its label again and is enabled.
        int left = Integer.parseInt(((TextView) send).getText().toString().replace("秒", ""));
        assertTrue(left >= 59);
        tick(1);
        assertEquals((left - 1) + "秒", ((TextView) send).getText().toString());
        assertFalse(send.isEnabled());
        tick(60);
        assertEquals(string("sms"), ((TextView) send).getText().toString());
        assertTrue(send.isEnabled());

        // A five-digit code is refused with notice_rightCode before the real code from the server
        // is entered.
        edit(sms, "userLogin_passEdit").setText("12345");
        view(sms, "smsLogin_LoginButton").performClick();
        expectNotice(string("notice_rightCode"));
        edit(sms, "userLogin_passEdit").setText(SdkServer.start().lastSmsCode("13100001001", "phone_login"));
        view(sms, "smsLogin_LoginButton").performClick();
        waitForLogin(logins);
        assertEquals("13100001001", CommonStatus.getInstance().getUserInfo().getPhone());
        assertTrue(page.isFinishing());
    }

    @Test
    public void autoLoginCountsDownOrGoesBackToTheLoginPage() throws Exception {
        // Creates and logs in lguser05 once, so it is saved for the auto login starts that follow.
        startLoggedIn(Collections.<String, Object>emptyMap(), "lguser05", "secret05", logins);
        String userId = logins.userId;

        startGame();
        logins.userId = null;
        UniversalActivity page = openLogin(logins);
        assertEquals("lguser05", text(root(page), "autoLogin_accountText"));
        // The auto login text counts 3, 2, 1 with one tick each, and the login fires when the
        // count ends.
        for (int second = 3; second > 0; second--) {
            assertEquals(second + "秒后自动登录", text(root(page), "autoLogin_timeText"));
            tick(1);
        }
        waitForLogin(logins);
        assertEquals(userId, logins.userId);
        assertTrue(page.isFinishing());

        // change account stops the count and shows the login page with the saved account
        startGame();
        logins.userId = null;
        page = openLogin(logins);
        view(root(page), "autoLogin_changeAccountButton").performClick();
        // Five ticks is past the three-second count, so a null userId afterwards shows change
        // account stopped the auto login.
        tick(5);
        assertNull(fragment(page, AutoLoginView.class));
        assertEquals("lguser05", edit(root(page), "userLogin_accountEdit").getText().toString());
        assertNull(logins.userId);

        // a refused auto login also ends on the login page
        post("user_update_data", "user_id", userId, "code", "pwd", "type", "resetpwd",
                "old_password", "secret05", "password", "secret55");
        startGame();
        page = openLogin(logins);
        // userId is still null from the change-account run, so the final assertNull shows the
        // refused auto login reported nothing to the game.
        tick(3);
        expectNotice("密码错误");
        assertNull(fragment(page, AutoLoginView.class));
        assertNotNull(fragment(page, UserLoginView.class));
        assertNull(logins.userId);
    }

    @Test
    public void newDeviceAsksForTheBoundPhoneCodeOnce() throws Exception {
        // With verification_status 1, a login from a device not yet verified asks for a phone
        // code, as these tests show.
        Map<String, Object> verify = Collections.<String, Object>singletonMap("verification_status", 1);
        startGame(verify);
        // A plain account with no phone, used at the end to reach the no-phone branch.
        String plain = post("user_register", "account", "lguser06", "password", "secret06").getString("user_id");
        // both real names given, so only the device check stands
        post("idcard_change", "user_id", plain, "real_name", "王五", "idcard", "440304199001011233");
        final UniversalActivity first = remoteLoginCodeEntered("13100006001");
        View remote = fragment(first, RemoteLoginView.class).getView();
        // The remote login text shows the bound phone with its middle four digits masked.
        assertTrue(text(remote, "remoteLogin_text").contains("131****6001"));
        view(remote, "remoteLogin_confirmButton").performClick();
        waitForLogin(logins);
        String userId = logins.userId;
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), userId);
        assertTrue(CommonStatus.getInstance().getHasLogin());
        assertTrue(first.isFinishing());

        // verified on this device: the auto login is not asked again
        startGame(verify);
        logins.userId = null;
        UniversalActivity page = openLogin(logins);
        tick(3);
        waitForLogin(logins);
        assertEquals(userId, logins.userId);
        assertNull(fragment(page, RemoteLoginView.class));

        // no bound phone: told to bind one, then logged in
        startGame(verify);
        logins.userId = null;
        page = openLogin(logins);
        click(root(page), "autoLogin_changeAccountButton");
        // lguser06 has no bound phone, so the notice asks for one and the login still goes
        // through.
        submitLogin(root(page), "lguser06", "secret06");
        expectNotice(string("remoteLoginNoPhone"));
        waitForLogin(logins);
        assertEquals("lguser06", CommonStatus.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void remoteLoginLeftBeforeTheCodeIsCheckedStillLogsIn() throws Exception {
        startGame(Collections.<String, Object>singletonMap("verification_status", 1));
        UniversalActivity page = remoteLoginCodeEntered("13100006002");
        // HeldWorker is set up before the confirm and released by go() only after leave(page). The
        // code check is therefore still pending when the page goes, and the login must complete
        // anyway.
        HeldWorker held = new HeldWorker();
        view(fragment(page, RemoteLoginView.class).getView(), "remoteLogin_confirmButton").performClick();
        leave(page);
        assertTrue(held.go());
        waitForLogin(logins);
        assertTrue(CommonStatus.getInstance().getHasLogin());
    }

    /** A user with a real name who has this phone logs in on this new device: the remote-login page, its code entered. */
    private UniversalActivity remoteLoginCodeEntered(String phone) throws Exception {
        post("send_sms", "phone", phone, "type", "phone_login");
        JSONObject byPhone = post("phone_login", "phone", phone, "code", SdkServer.start().lastSmsCode(phone, "phone_login"));
        post("idcard_change", "user_id", byPhone.getString("user_id"), "real_name", "王五", "idcard", "440304199001011233");
        final UniversalActivity page = login(phone, byPhone.getString("password"), logins);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(page, RemoteLoginView.class) != null;
            }
        });
        View remote = fragment(page, RemoteLoginView.class).getView();
        view(remote, "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(remote, "remoteLogin_edit").setText(SdkServer.start().lastSmsCode(phone, "verification"));
        return page;
    }

    @Test
    public void unverifiedUserIsToldOfTheLoginAfterTheRealNameDialog() throws Exception {
        Map<String, Object> verify = Collections.<String, Object>singletonMap("verification_status", 1);
        startGame(verify);
        register("lguser09", "secret09");
        login("lguser09", "secret09", logins);
        // An unverified user without a phone gets the no-phone notice and then the real-name page;
        // the game hears nothing until the ID check passes.
        expectNotice(string("remoteLoginNoPhone"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonStatus.getInstance().getPage() == CommonStatus.EnumPage.VerifyIdPage;
            }
        });
        UniversalActivity dialog = openStarted(UniversalActivity.class);
        assertNotNull(fragment(dialog, CommonVerifyId.class));
        assertNull(logins.userId);
        // A sixteen-digit ID card is refused with notice_idcard. The valid one finishes the
        // dialog, sets age_status to 2 and logs in.
        verifyId(root(dialog), "张三", "1101051949123100");
        expectNotice(string("notice_idcard"));
        verifyId(root(dialog), "李四", "440304199001011233");
        waitForLogin(logins);
        assertTrue(dialog.isFinishing());
        assertEquals("2", CommonStatus.getInstance().getUserInfo().getAge_status());
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), logins.userId);
        // Three ticks later successes is still 1, so the login after the dialog is reported once
        // only.
        tick(3);
        assertEquals(1, logins.successes);

        // verified now: the auto login tells the game at once
        startGame(verify);
        logins.userId = null;
        openLogin(logins);
        tick(3);
        waitForLogin(logins);
        // The now verified user auto-logs in and is reported at once, as the second success, while
        // the page is still AutoLoginPage.
        assertEquals(2, logins.successes);
        assertEquals(CommonStatus.EnumPage.AutoLoginPage, CommonStatus.getInstance().getPage());
    }

    @Test
    public void savedAccountsDropDownNewestFirst() throws Exception {
        startGame();
        SaveInfoUtils.getInstance().SaveAccountInfo("lguser71", "secret71");
        // Moves the main looper's clock two minutes so the two saves get different times and
        // lguser72 is the newest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SaveInfoUtils.getInstance().SaveAccountInfo("lguser72", "secret72");
        UniversalActivity page = openLogin(logins);
        click(root(page), "autoLogin_changeAccountButton");
        View row = view(root(page), "userLogin_accountEdit");
        ((ViewGroup) view(row, "commonEdit_rightLayout")).getChildAt(0).performClick();
        ListView list = (ListView) view(root(page), "userLogin_accountSelectionListView");
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View newest = adapter.getView(0, null, list);
        assertEquals("lguser72", text(newest, "accountSelection_accountText"));
        long time = SaveInfoUtils.getInstance().getUserInfo().get(0).getLogintime();
        // The row time is the saved login time formatted as yyyy-MM-dd HH:mm.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), text(newest, "accountSelection_timeText"));

        // Choosing the older row fills both account and password and closes the list.
        adapter.getView(1, null, list).performClick();
        assertEquals("lguser71", edit(root(page), "userLogin_accountEdit").getText().toString());
        assertEquals("secret71", edit(root(page), "userLogin_passEdit").getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // a second tap on delete before the list is refreshed deletes no other account
        HeldWorker held = new HeldWorker();
        // Both taps hit the same row view while HeldWorker holds the work back, so the second tap
        // arrives before the list refresh.
        view(newest, "accountSelection_deleteButton").performClick();
        view(newest, "accountSelection_deleteButton").performClick();
        assertTrue(held.go());
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
        assertEquals("lguser71", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void loginStatusPicksTheLoginWaysAndTheAgeNoticeShows() throws Exception {
        UniversalActivity page = null;
        // "2" hides the SMS switch, "3" hides the password switch and opens on the SMS page, and
        // "1" shows both. "1" runs last so both switches exist for the clicks after the loop.
        for (String status : new String[]{"2", "3", "1"}) {
            startGame(Collections.<String, Object>singletonMap("login_status", status));
            page = openLogin(logins);
            // status is the assertion message, so a failure names the login_status being tested.
            assertEquals(status, status.equals("3") ? View.GONE : View.VISIBLE,
                    view(root(page), "baseLogin_switchPassLogin").getVisibility());
            assertEquals(status, status.equals("2") ? View.GONE : View.VISIBLE,
                    view(root(page), "baseLogin_switchSmsLogin").getVisibility());
            assertEquals(status, status.equals("3"), fragment(page, UserLoginView.class).isHidden());
            assertEquals(status, !status.equals("3"), fragment(page, SmsLoginView.class).isHidden());
            // The age notice shows under every login_status.
            assertEquals(View.VISIBLE, view(root(page), "juhe_age_tips").getVisibility());
        }
        click(root(page), "baseLogin_switchSmsLogin");
        assertTrue(fragment(page, UserLoginView.class).isHidden());
        assertFalse(fragment(page, SmsLoginView.class).isHidden());
        click(root(page), "baseLogin_switchPassLogin");
        assertFalse(fragment(page, UserLoginView.class).isHidden());
    }

    /** The added fragment of this type, child fragments included; null when none. */
    private static <T extends Fragment> T fragment(FragmentActivity page, Class<T> type) {
        return find(page.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first over the list in order: a fragment is tested before its children, and the first
     * match wins. An empty list gives null.
     */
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
}
