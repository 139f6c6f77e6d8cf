package com.example.universalsdk.User.ForgetPass;

import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassFlowTest {

    private final JuHeUserInfo[] loggedIn = new JuHeUserInfo[1];
    private View root;

    /** The login page opened by doJuHeLogin, then its forgot-password button. */
    private void openForgetPass() {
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
        click("forgetPassButton");
    }

    private void click(String id) {
        view(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends and waits for the answer, as the form's own buttons do. */
    private void clickAndWait(String id, final String shownId) throws Exception {
        click(id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(root, shownId) != null && view(root, shownId).isShown();
            }
        });
    }

    private static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step the step bar marks (its round in the universal colour). */
    private int step() {
        int marked = 0;
        for (int i = 1; i <= 4; i++) {
            int color = ((TextView) view(root, "baseForgetPass_round" + i)).getCurrentTextColor();
            if (color == RuntimeEnvironment.getApplication().getResources().getColor(
                    MResource.getIdByName(RuntimeEnvironment.getApplication(), "color", "universalColor"))) {
                assertEquals("one step marked", 0, marked);
                marked = i;
            }
        }
        return marked;
    }

    private static JSONObject post(String key, String... pairs) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get(key), form);
    }

    /** Setup: an account with this phone bound to it. */
    private static void registerWithPhone(String account, String pass, String phone) throws Exception {
        register(account, pass);
        String userId = post("user_info", "account", account).getString("id");
        post("send_sms", "phone", phone, "type", "binding");
        JSONObject answer = post("user_update_data", "user_id", userId, "code", "phone", "phone", phone,
                "sms_code", server().lastSmsCode(phone, "binding"));
        if (answer.getInt("status") != 1) {
            fail("bind: " + answer);
        }
    }

    @Test
    public void fourStepsSetTheNewPasswordForLogin() throws Exception {
        startGame();
        registerWithPhone("fpuser01", "fpold001", "13200000101");
        openForgetPass();
        assertEquals(1, step());
        edit(root, "verifyAccount_accountEdit").setText("fpuser01");
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        assertEquals(2, step());
        click("verifySave_lastStep");
        assertEquals(1, step());
        assertEquals("fpuser01", edit(root, "verifyAccount_accountEdit").getText().toString());
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        assertEquals(string("accountII") + "fpuser01", ((TextView) view(root, "verifySave_accountText")).getText().toString());
        assertEquals(string("phoneII") + "13200000101", ((TextView) view(root, "verifySave_phoneText")).getText().toString());
        view(view(root, "verifySave_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(root, "verifySave_codeEdit").setText(server().lastSmsCode("13200000101", "findpwd"));
        click("verifySave_nextStep");
        assertEquals(3, step());
        click("modifyPass_lastStep");
        assertEquals(2, step());
        assertTrue(view(root, "verifySave_nextStep").isShown());
        click("verifySave_nextStep");
        assertEquals(3, step());
        edit(root, "modifyPass_passEdit").setText("fpnew001");
        edit(root, "modifyPass_passAgainEdit").setText("fpnew001");
        clickAndWait("modifyPass_nextStep", "finishPass_text");
        assertEquals(4, step());
        view(view(root, "baseForgetPass_bar"), "baseFull_backButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, view(root, "baseForgetPass_content"));
        assertTrue(view(root, "userLogin_loginButton").isShown());

        edit(root, "userLogin_accountEdit").setText("fpuser01");
        edit(root, "userLogin_passEdit").setText("fpold001");
        click("userLogin_loginButton");
        expectNotice("密码错误");
        edit(root, "userLogin_passEdit").setText("fpnew001");
        click("userLogin_loginButton");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn[0] != null;
            }
        });
        assertEquals("fpuser01", CommonStatus.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void refusedAccountsCodesAndPasswords() throws Exception {
        startGame();
        register("fpuser02", "fpold002");
        registerWithPhone("fpuser03", "fpold003", "13200000103");
        openForgetPass();
        String[][] accounts = {{"", string("placeEnterAccount")}, {"fpnobody9", "用户不存在"},
                {"fpuser02", string("noPhoneNotice")}};
        for (String[] a : accounts) {
            edit(root, "verifyAccount_accountEdit").setText(a[0]);
            click("verifyAccount_submitButton");
            expectNotice(a[1]);
            assertEquals(1, step());
            assertTrue(view(root, "verifyAccount_submitButton").isEnabled());
        }
        edit(root, "verifyAccount_accountEdit").setText("fpuser03");
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        view(view(root, "verifySave_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        String code = server().lastSmsCode("13200000103", "findpwd");
        edit(root, "verifySave_codeEdit").setText("12345");
        click("verifySave_nextStep");
        expectNotice(string("notice_rightCode"));
        assertEquals(2, step());
        edit(root, "verifySave_codeEdit").setText(code.equals("111111") ? "222222" : "111111");
        click("verifySave_nextStep");
        assertEquals(3, step());
        String[][] passes = {{"fp1", "fp1", string("notice_rightDigitPass")},
                {"fpnew003", "fpnew004", string("notice_secondDifferentPass")},
                {"fpnew003", "fpnew003", "验证码错误"}};
        for (String[] p : passes) {
            edit(root, "modifyPass_passEdit").setText(p[0]);
            edit(root, "modifyPass_passAgainEdit").setText(p[1]);
            click("modifyPass_nextStep");
            expectNotice(p[2]);
            assertEquals(3, step());
        }
        assertEquals(1, post("user_login", "account", "fpuser03", "password", "fpold003").getInt("status"));
        assertFalse(view(root, "userLogin_loginButton").isShown());
    }
}
