/*
 * Opens the user centre by tapping the float ball after a login and walks its list: change
 * password, bind or change phone, real-name check, the customer service row and back to game, plus
 * the web centre that init data can select. openCentre logs in only while logins has no user id,
 * brings a plain activity to the front, taps the ball and sets root to the UniversalActivity it
 * starts; row, submitPassword, newPhone, waitForView and waitForRow all read that root. Several
 * tests hold a request with HeldWorker and leave its page before releasing it. One delays
 * user_info through a local socket so that the centre's background reload finishes after the
 * centre has closed, and checks those threads end without an uncaught exception.
 */
package com.example.universalsdk.UserCenter;

import static com.example.universalsdk.SdkTestSupport.click;
import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.expectNotice;
import static com.example.universalsdk.SdkTestSupport.idle;
import static com.example.universalsdk.SdkTestSupport.leave;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.showFloat;
import static com.example.universalsdk.SdkTestSupport.startLoggedIn;
import static com.example.universalsdk.SdkTestSupport.status;
import static com.example.universalsdk.SdkTestSupport.string;
import static com.example.universalsdk.SdkTestSupport.text;
import static com.example.universalsdk.SdkTestSupport.verifyId;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport.HeldWorker;
import com.example.universalsdk.SdkTestSupport.Logins;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.UserCenter.Utils.CodeImage;
import com.example.universalsdk.UserCenter.View.BaseUserCenter;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Password for every account opened here; also the old password typed into the change-password
     * form.
     */
    private static final String PASS = "ucpass01";
    /**
     * Shared by openCentre and the assertions; userId tells openCentre whether a login already
     * happened, and logouts counts logout callbacks.
     */
    private final Logins logins = new Logins();
    /**
     * Set by openCentre to the centre's root view.
     */
    private View root;

    @Test
    public void centreListsTheAccountAndBackToGameLogsOut() throws Exception {
        UniversalActivity centre = openCentre("ucuser11");
        assertEquals(string("accountII") + "ucuser11", text(root, "baseUserCenter_accountText"));
        // Six rows in list order; rows 3 and 4 have empty left and right texts.
        String[] left = {string("modifyPass"), string("bindPhone"), string("verifyId"), "", "", string("backGame")};
        String[] right = {"", string("notBound"), string("notVerify"), "", "", ""};
        for (int i = 0; i < left.length; i++) {
            assertEquals(left[i], text(row(i), "item_userCenter_leftText"));
            assertEquals(right[i], text(row(i), "item_userCenter_rightText"));
        }
        // The customer service text on row 3 arrives after the list is shown, so it is waited for
        // rather than read at once.
        waitForRow(3, "item_userCenter_space_text", string("consumerQQII") + server().customerService);
        // The bar's back only closes the centre.
        view(root, "baseFull_backButton").performClick();
        assertTrue(centre.isFinishing());
        assertEquals(0, logins.logouts);
        assertTrue(CommonStatus.getInstance().getHasLogin());
        // Back to game closes it and logs out through the login callback.
        centre = openCentre("ucuser11");
        row(5).performClick();
        assertTrue(centre.isFinishing());
        assertEquals(1, logins.logouts);
        // Logging out through back to game also clears the stored user info.
        assertNull(CommonStatus.getInstance().getUserInfo());
    }

    @Test
    public void modifyPasswordChecksCaptchaAndPasswordsThenLogsOut() throws Exception {
        UniversalActivity centre = openCentre("ucuser12");
        // the list may hand row 0 the view it made for another row (the gray row 4, which opens nothing)
        ListView list = (ListView) view(root, "baseUserCenter_listView");
        list.getAdapter().getView(0, row(4), list).performClick();
        // Lets the change-password page open before its views are looked up.
        idle();
        // A tap on the captcha draws a new code; the code is compared without case.
        ViewGroup codeSlot = (ViewGroup) view(view(root, "userCenter_modifyPass_codeEdit"), "commonEdit_rightLayout");
        String code = CodeImage.getInstance().getCode();
        // The refresh control is the last child of the code field's right layout; tapping it
        // replaces the code.
        codeSlot.getChildAt(codeSlot.getChildCount() - 1).performClick();
        assertNotEquals(code, CodeImage.getInstance().getCode());
        // Swaps the case of each letter and keeps digits, so aB3c becomes Ab3C; accepting this
        // form proves the captcha is compared without case.
        StringBuilder swapped = new StringBuilder();
        for (char c : CodeImage.getInstance().getCode().toCharArray()) {
            swapped.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
        }
        code = swapped.toString();
        String[][] wrong = {
                // captcha, new, again, old, notice
                {"0000", "ucpass02", "ucpass02", PASS, string("notice_rightCode")},
                {code, "uc02", "uc02", PASS, string("notice_rightDigitPass")},
                {code, "ucpass02", "ucpass03", PASS, string("notice_secondDifferentPass")},
                {code, "ucpass02", "ucpass02", "ucwrong01", "原密码错误"},
        };
        for (String[] form : wrong) {
            // Each wrong form gets its notice and leaves the user logged in.
            submitPassword(form);
            expectNotice(form[4]);
        }
        assertTrue(CommonStatus.getInstance().getHasLogin());
        // The correct form changes the password, then logs out and closes the centre.
        submitPassword(new String[]{code, "ucpass02", "ucpass02", PASS});
        expectNotice(string("successModifyPass"));
        assertTrue(centre.isFinishing());
        assertEquals(1, logins.logouts);
        assertFalse(CommonStatus.getInstance().getHasLogin());
        // After the change only the new password logs in: status 0 for the old one, 1 for the new.
        assertEquals(0, status("user_login", "account", "ucuser12", "password", PASS));
        assertEquals(1, status("user_login", "account", "ucuser12", "password", "ucpass02"));
    }

    @Test
    public void bindPhoneThenChangeTheBoundPhone() throws Exception {
        openCentre("ucuser13");
        row(1).performClick();
        idle();
        // The account password is checked on the device first.
        edit(root, "bindAssociatedVerifyAccount_passEdit").setText("ucwrong01");
        view(root, "bindAssociatedVerifyAccount_button").performClick();
        expectNotice(string("notice_wrongPass"));
        edit(root, "bindAssociatedVerifyAccount_passEdit").setText(PASS);
        view(root, "bindAssociatedVerifyAccount_button").performClick();
        newPhone("13300000131");
        // The row's right text changes to hasBound only after the centre reloads the user, so it
        // is waited for.
        waitForRow(1, "item_userCenter_rightText", string("hasBound"));

        // Bound: "change" asks for a code sent to the bound phone first.
        row(1).performClick();
        idle();
        assertEquals(string("hasBoundPhone") + "13300000131", text(root, "bindAssociatedVerifyPhone_text"));
        view(root, "bindAssociatedVerifyPhone_changeBindButton").performClick();
        view(view(root, "bindAssociatedVerifyPhone_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        // Changing a bound phone checks a code sent to the old phone with type unbind.
        edit(root, "bindAssociatedVerifyPhone_codeEdit").setText(server().lastSmsCode("13300000131", "unbind"));
        view(root, "bindAssociatedVerifyPhone_confirmButton").performClick();
        newPhone("13300000132");
        // The stored user info picks up the new phone asynchronously.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13300000132".equals(CommonStatus.getInstance().getUserInfo().getPhone());
            }
        });

        // A code check whose page is left before the answer comes is dropped.
        row(1).performClick();
        idle();
        view(root, "bindAssociatedVerifyPhone_changeBindButton").performClick();
        view(view(root, "bindAssociatedVerifyPhone_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(root, "bindAssociatedVerifyPhone_codeEdit").setText(server().lastSmsCode("13300000132", "unbind"));
        // Created before the confirm click so that code check is held until the page has been
        // left.
        HeldWorker held = new HeldWorker();
        view(root, "bindAssociatedVerifyPhone_confirmButton").performClick();
        click(view(root, "baseBindAssociated_bar"), "baseFull_backButton");
        assertTrue(held.go());
    }

    @Test
    public void pagesLeftBeforeTheirAnswerIgnoreIt() throws Exception {
        UniversalActivity centre = openCentre("ucuser15");
        row(2).performClick();
        idle();
        HeldWorker held = new HeldWorker();
        // Submits a valid name and id, held, then the verify page is closed before go.
        verifyId(root, "张三", "11010519491231002x");
        click(view(root, "userCenter_verifyId_bar"), "baseFull_backButton");
        assertTrue(held.go());

        row(1).performClick();
        idle();
        edit(root, "bindAssociatedVerifyAccount_passEdit").setText(PASS);
        held = new HeldWorker();
        view(root, "bindAssociatedVerifyAccount_button").performClick();
        click(view(root, "baseBindAssociated_bar"), "baseFull_backButton");
        assertTrue(held.go());
        // After the dropped account check, a fresh check must still reach the new-phone page.
        row(1).performClick();
        idle();
        edit(root, "bindAssociatedVerifyAccount_passEdit").setText(PASS);
        view(root, "bindAssociatedVerifyAccount_button").performClick();
        waitForView("bindAssociatedModifyAssociated_nextButton");
        edit(root, "bindAssociatedModifyAssociated_associatedEdit").setText("13300000151");
        view(view(root, "bindAssociatedModifyAssociated_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(root, "bindAssociatedModifyAssociated_codeEdit").setText(server().lastSmsCode("13300000151", "binding"));
        held = new HeldWorker();
        view(root, "bindAssociatedModifyAssociated_nextButton").performClick();
        click(view(root, "baseBindAssociated_bar"), "baseFull_backButton");
        assertTrue(held.go());

        row(0).performClick();
        idle();
        held = new HeldWorker();
        submitPassword(new String[]{CodeImage.getInstance().getCode(), "ucpass02", "ucpass02", PASS});
        click(view(root, "userCenter_modifyPass_bar"), "baseFull_backButton");
        assertTrue(held.go());
        // The held password change reached the server although its page was closed.
        assertEquals(1, status("user_login", "account", "ucuser15", "password", "ucpass02"));

        // Back from a page the centre reloads the user on a thread of its own; the centre closes before the answer.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SendHttp.getInstance().getUrlMap().put("user_info", "http://localhost:" + slow.getLocalPort() + "/");
            row(2).performClick();
            idle();
            click(view(root, "userCenter_verifyId_bar"), "baseFull_backButton");
            // accept blocks until the reload thread connects, so the request is in flight before
            // the centre is left.
            Socket request = slow.accept();
            leave(centre);
            final Throwable[] thrown = new Throwable[1];
            Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
            // Records any exception that kills a thread whose answer arrives after the centre
            // closed; the previous handler is put back before the assertion.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    thrown[0] = e;
                }
            });
            // The body {"status":1} is 12 bytes, matching Content-Length, so the client reads a
            // complete answer.
            request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
                    + "Content-Length: 12\r\nConnection: close\r\n\r\n{\"status\":1}").getBytes("UTF-8"));
            request.close();
            // Joins each thread whose stack shows an inner class of BaseUserCenter, so any failure
            // has reached the handler before thrown is checked.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains(BaseUserCenter.class.getName() + "$")) {
                    thread.getKey().join();
                }
            }
            Thread.setDefaultUncaughtExceptionHandler(before);
            assertNull(thrown[0]);
        }
    }

    @Test
    public void realNameChecksTheFormThenShowsTheMaskedId() throws Exception {
        openCentre("ucuser14");
        row(2).performClick();
        idle();
        // Each row holds a name, an id and the expected notice: a Latin name, a 16-character id,
        // and the same 18 characters as the valid id but for its last one.
        String[][] wrong = {
                {"Zhang", "11010519491231002X", string("notice_realName")},
                {"张三", "1101051949123100", string("notice_idcard")},
                {"张三", "110105194912310021", string("notice_idcard")},
        };
        for (String[] form : wrong) {
            verifyId(root, form[0], form[1]);
            expectNotice(form[2]);
        }
        // The lowercase x at the end is accepted.
        verifyId(root, "张三", "11010519491231002x");
        expectNotice("绑定成功！");
        waitForRow(2, "item_userCenter_rightText", string("hasVerify"));
        // A verified user sees the name and the masked id at once.
        row(2).performClick();
        idle();
        // A verified user gets the result view with the form hidden.
        assertEquals(View.GONE, view(root, "userCenter_verifyId_fragment").getVisibility());
        assertEquals(string("realNameLL") + "张三", text(root, "userCenter_verifyId_realNameText"));
        // The masked id keeps the first four and last four characters.
        assertEquals(string("idCardLL") + "1101*********002x", text(root, "userCenter_verifyId_idCardText"));
    }

    @Test
    public void webCentreLoadsThePlayersPageAndAnswersItsCalls() throws Exception {
        // activity_swith 1 in init data makes the centre a web page instead of the native list.
        startLoggedIn(Collections.<String, Object>singletonMap("activity_swith", 1), "ucuser16", PASS, logins);
        JuHeGameData role = new JuHeGameData();
        role.setRoleId("r16");
        role.setRoleName("剑客");
        role.setServerId("s3");
        // The submitted role data is what the centre URL carries as role_id, role_name and
        // server_id.
        JuHeSdk.getInstance().doJuHeSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        // Already logged in, so openCentre does not use the account.
        UniversalActivity centre = openCentre(null);
        WebView web = webView();
        String url = shadowOf(web).getLastLoadedUrl();
        String domain = SendHttp.getInstance().getUrlMap().get("domain");
        assertTrue(url, url.startsWith(domain + "UserCenter/index?"));
        Uri uri = Uri.parse(url);
        assertEquals("r16", uri.getQueryParameter("role_id"));
        assertEquals("剑客", uri.getQueryParameter("role_name"));
        assertEquals("s3", uri.getQueryParameter("server_id"));
        assertEquals(JuHeUserInfo.getInstance().getJuhe_userid(), uri.getQueryParameter("user_id"));
        assertEquals(JuHeUserInfo.getInstance().getJuhe_token(), uri.getQueryParameter("token"));
        assertEquals(BuildParameters.getInstance().getLocalMap().get("game_id"), uri.getQueryParameter("game_id"));
        assertEquals("3.8.0", uri.getQueryParameter("sdk_version"));
        // The stand-in server knows the player by these values.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("账号：ucuser16"));

        // A link to another site opens in the browser, not in the page that holds the bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/", shadowOf(centre).getNextStartedActivity().getDataString());

        // On a page further in, startTitle sets the bar's title and its back goes back a page.
        View bar = view(root, "baseUserCenter_bar");
        // Two history entries make going back possible, so back goes back a page instead of
        // closing.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(domain + "UserCenter/bindPhone");
        // isLasted false means the bar's back goes back in the WebView.
        js(web, "startTitle", "{\"title\":\"绑定手机\",\"isLasted\":false}");
        assertEquals("绑定手机", text(bar, "baseFull_title"));
        view(bar, "baseFull_backButton").performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(url, web.getOriginalUrl());
        // shareWeixi hands the share to the WeChat SDK (no WeChat app here, so it refuses it).
        js(web, "shareWeixi", "{\"type\":2,\"shareType\":1,\"content\":\"一起来玩\",\"title\":\"邀请\",\"url\":\"http://localhost/invite\"}");
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString().contains("sendReq failed for wechat app signature check failed"));
        // On the last page its back closes the centre.
        js(web, "startTitle", "{\"title\":\"用户中心\",\"isLasted\":true}");
        view(bar, "baseFull_backButton").performClick();
        assertTrue(centre.isFinishing());
        assertEquals(0, logins.logouts);
        // startSwitchUser logs out and closes.
        centre = openCentre(null);
        js(webView(), "startSwitchUser", "{}");
        assertTrue(centre.isFinishing());
        assertEquals(1, logins.logouts);
        assertFalse(CommonStatus.getInstance().getHasLogin());
    }

    /** Logs in if not yet, comes back to the game and taps the float ball: the user centre opens. */
    private UniversalActivity openCentre(String account) throws Exception {
        // Logs in only once per test; later calls reuse the login that the callback recorded in
        // logins.
        if (logins.userId == null) {
            startLoggedIn(new HashMap<String, Object>(), account, PASS, logins);
        }
        // A plain activity is brought up so the game is in front and the float ball can be shown.
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        showFloat().performClick();
        // Opens the UniversalActivity that the float ball tap asked to start.
        UniversalActivity centre = openStarted(UniversalActivity.class);
        root = root(centre);
        idle();
        return centre;
    }

    private View row(int position) {
        // getChildAt counts visible children, which match list positions while the list is not
        // scrolled.
        return ((ListView) view(root, "baseUserCenter_listView")).getChildAt(position);
    }

    /**
     * Fields in order: captcha, new password, repeated password, old password.
     */
    private void submitPassword(String[] form) {
        edit(root, "userCenter_modifyPass_codeEdit").setText(form[0]);
        edit(root, "userCenter_modifyPass_passEdit").setText(form[1]);
        edit(root, "userCenter_modifyPass_passAgainEdit").setText(form[2]);
        edit(root, "userCenter_modifyPass_oldPassEdit").setText(form[3]);
        view(root, "userCenter_modifyPass_submitButton").performClick();
    }

    /** The phone step: a new phone and the code sent to it, to the finish page, then back to the list. */
    private void newPhone(String phone) throws Exception {
        waitForView("bindAssociatedModifyAssociated_nextButton");
        edit(root, "bindAssociatedModifyAssociated_associatedEdit").setText(phone);
        view(view(root, "bindAssociatedModifyAssociated_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(root, "bindAssociatedModifyAssociated_codeEdit").setText(server().lastSmsCode(phone, "binding"));
        view(root, "bindAssociatedModifyAssociated_nextButton").performClick();
        waitForView("finishAssociated_text");
        click(view(root, "baseBindAssociated_bar"), "baseFull_backButton");
    }

    private WebView webView() {
        ViewGroup content = (ViewGroup) view(root, "userCenter_content");
        // The web centre is the last child of the content view.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Calls the page's JavaScript interface as the page's script would. */
    private static void js(WebView web, String method, String json) throws Exception {
        // Reads the object registered on the WebView as android and calls the named method by
        // reflection; setAccessible allows a class that is not public, and idle runs the UI work
        // the call posts.
        Object android = shadowOf(web).getJavascriptInterface("android");
        Method call = android.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(android, json);
        idle();
    }

    private void waitForView(final String id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The next page's views exist only after the answer arrives, so the wait ends once
                // the id is found under root.
                return view(root, id) != null;
            }
        });
    }

    private void waitForRow(final int position, final String id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the row anew on each check, since the list may rebuild its rows when the
                // user is reloaded.
                return expected.equals(text(row(position), id));
            }
        });
    }
}
