package com.example.universalsdk.User.Register;

import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.SendHttp;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    private final JuHeUserInfo[] loggedIn = new JuHeUserInfo[1];
    private View root;

    /** The login page opened by doJuHeLogin, then its register button. */
    private UniversalActivity openRegister() {
        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(JuHeUserInfo info) {
                loggedIn[0] = info;
            }

            @Override
            public void onLoginFailed(String code, String message, String extra) {
            }

            @Override
            public void onLogoutSuccess(String result) {
            }
        });
        UniversalActivity page = openStarted(UniversalActivity.class);
        root = page.getWindow().getDecorView();
        view(root, "registerButton").performClick();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    /** The text of the notice on screen, or null. */
    private static String notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", "notifyContentView")))
                .getText().toString();
    }

    /** Waits for this notice and closes it with its button. */
    private static void expectNotice(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(notice());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", "notifyExitButton")).performClick();
        idle();
    }

    private void waitForLogin() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0] != null;
            }
        });
    }

    private CheckBox agreement(String row) {
        return (CheckBox) view(view(root, row), "agreement_text");
    }

    private static boolean exists(String account) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("account", account);
        JSONObject answer = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"), form);
        return answer.getInt("status") == 1;
    }

    @Test
    public void accountRegistrationSavesTheScreenAndLogsIn() throws Exception {
        startGame(Collections.<String, Object>singletonMap("register_status", "2"));
        UniversalActivity page = openRegister();
        assertTrue(view(root, "accountRegister_registerButton").isShown());
        assertFalse(view(root, "smsRegister_registerButton").isShown());
        assertFalse(view(root, "accountRegister_switchSmsRegister").isShown());
        edit(root, "accountRegister_accountEdit").setText("rguser01");
        edit(root, "accountRegister_passEdit").setText("rgpass01");
        edit(root, "accountRegister_passAgainEdit").setText("rgpass01");
        agreement("accountRegister_agreement").performClick();
        view(root, "accountRegister_registerButton").performClick();
        expectNotice(string("notice_saveMap"));
        assertEquals(1, shadowOf(page.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri());
        waitForLogin();
        assertEquals("rguser01", CommonStatus.getInstance().getUserInfo().getAccount());
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), loggedIn[0].getJuhe_userid());
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountRegistrationRefusesBadInput() throws Exception {
        startGame(Collections.<String, Object>singletonMap("register_status", "2"));
        register("rgtaken01", "rgpass09");
        openRegister();
        String[][] cases = {
                // account, pass, again, ticked, notice
                {"rguser02", "rgpass02", "rgpass02", "", "请勾选协议"},
                {"rguser02", "rgpass02", "rgpass03", "y", string("notice_secondDifferentPass")},
                {"rgu02", "rgpass02", "rgpass02", "y", string("notice_rightDigitAccount")},
                {"13200000002", "rgpass02", "rgpass02", "y", string("notice_accountAllDigit")},
                {"rguserab", "rgpass02", "rgpass02", "y", string("notice_accountAllAlpha")},
                {"rguser02", "rg pass02", "rg pass02", "y", string("notice_rightDigitPass")},
                {"rgtaken01", "rgpass02", "rgpass02", "y", "账号已存在"},
        };
        for (String[] c : cases) {
            edit(root, "accountRegister_accountEdit").setText(c[0]);
            edit(root, "accountRegister_passEdit").setText(c[1]);
            edit(root, "accountRegister_passAgainEdit").setText(c[2]);
            if (agreement("accountRegister_agreement").isChecked() == c[3].isEmpty()) {
                agreement("accountRegister_agreement").performClick();
            }
            view(root, "accountRegister_registerButton").performClick();
            expectNotice(c[4]);
            if (!c[0].equals("rgtaken01")) {
                assertFalse(c[0], exists(c[0]));
            }
        }
        assertEquals(null, loggedIn[0]);
    }

    @Test
    public void smsRegistrationChecksTheCodeAndLogsInAsThePhone() throws Exception {
        startGame();
        openRegister();
        assertTrue(view(root, "smsRegister_registerButton").isShown());
        String phone = "13200000001";
        edit(root, "smsRegister_phoneEdit").setText(phone);
        view(view(root, "smsRegister_codeEdie"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        String code = server().lastSmsCode(phone, "register");
        assertNotNull(code);
        edit(root, "smsRegister_passEdit").setText("rgpass05");
        agreement("smsRegister_agreement").performClick();
        edit(root, "smsRegister_codeEdie").setText(code.equals("111111") ? "222222" : "111111");
        view(root, "smsRegister_registerButton").performClick();
        expectNotice("验证码错误");
        assertFalse(exists(phone));
        edit(root, "smsRegister_codeEdie").setText(code);
        view(root, "smsRegister_registerButton").performClick();
        expectNotice(string("notice_saveMap"));
        waitForLogin();
        assertEquals(phone, CommonStatus.getInstance().getUserInfo().getAccount());
        assertEquals(phone, CommonStatus.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void switchingFormsKeepsTheTextAndBackReturnsToLogin() throws Exception {
        startGame();
        openRegister();
        assertFalse(view(root, "accountRegister_registerButton").isShown());
        edit(root, "smsRegister_phoneEdit").setText("13200000009");
        view(root, "smsRegister_switchAccountRegister").performClick();
        idle();
        assertTrue(view(root, "accountRegister_registerButton").isShown());
        assertFalse(view(root, "smsRegister_registerButton").isShown());
        edit(root, "accountRegister_accountEdit").setText("rguser09");
        view(root, "accountRegister_switchSmsRegister").performClick();
        idle();
        assertTrue(view(root, "smsRegister_registerButton").isShown());
        assertEquals("13200000009", edit(root, "smsRegister_phoneEdit").getText().toString());
        view(root, "smsRegister_switchAccountRegister").performClick();
        idle();
        assertEquals("rguser09", edit(root, "accountRegister_accountEdit").getText().toString());
        assertFalse(view(root, "userLogin_loginButton").isShown());
        view(root, "baseRegister_backButton").performClick();
        idle();
        assertEquals(null, view(root, "baseRegister_content"));
        assertTrue(view(root, "userLogin_loginButton").isShown());
    }

    @Test
    public void agreementsOpenTheInitUrlsAndGoBackToTheForm() throws Exception {
        Map<String, Object> init = new HashMap<>();
        init.put("pact_url", "http://localhost/rgpact");
        init.put("privacy_url", "http://localhost/rgprivacy");
        startGame(init);
        openRegister();
        edit(root, "smsRegister_phoneEdit").setText("13200000008");
        String[][] pages = {{"agreement_userButton", "用户协议", "http://localhost/rgpact"},
                {"agreement_privacyButton", "隐私协议", "http://localhost/rgprivacy"}};
        for (String[] p : pages) {
            assertTrue(view(root, "juhe_age_tips").isShown());
            view(view(root, "smsRegister_agreement"), p[0]).performClick();
            idle();
            assertFalse(view(root, "juhe_age_tips").isShown());
            assertFalse(view(root, "smsRegister_registerButton").isShown());
            View bar = view(root, "agreementFull_bar");
            assertEquals(p[1], ((TextView) view(bar, "baseFull_title")).getText().toString());
            WebView web = (WebView) ((ViewGroup) view(root, "agreementFull_content")).getChildAt(0);
            assertEquals(p[2], shadowOf(web).getLastLoadedUrl());
            view(bar, "baseFull_backButton").performClick();
            idle();
            assertEquals(null, view(root, "agreementFull_bar"));
            assertTrue(view(root, "smsRegister_registerButton").isShown());
            assertEquals("13200000008", edit(root, "smsRegister_phoneEdit").getText().toString());
        }
        assertTrue(view(root, "juhe_age_tips").isShown());
    }
}
