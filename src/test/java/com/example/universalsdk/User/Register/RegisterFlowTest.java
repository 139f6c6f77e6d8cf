/*
 * Drives the register page that the login page opens, under Robolectric. Init data chosen at
 * startGame decides which form shows first: register_status 2 shows only the account form, while
 * the default shows the SMS form with a switch between the two. openRegister sets the shared root
 * that agreement and every view lookup read. Successful registration saves the screen to the
 * gallery, shows a notice, then logs in through the login callback kept in logins. Other tests
 * check refused input, an SMS send whose page is left before the answer, switching forms with the
 * typed text kept, and the agreement pages loading the URLs from init.
 */
package com.example.universalsdk.User.Register;

import static com.example.universalsdk.SdkTestSupport.click;
import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.expectNotice;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.status;
import static com.example.universalsdk.SdkTestSupport.string;
import static com.example.universalsdk.SdkTestSupport.text;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitForLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport.HeldWorker;
import com.example.universalsdk.SdkTestSupport.Logins;
import com.example.universalsdk.UniversalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    /**
     * Handed to openLogin; waitForLogin waits on it, and its userId stays null until the login
     * callback fires.
     */
    private final Logins logins = new Logins();
    /**
     * Set by openRegister; agreement and all view lookups in the tests read it.
     */
    private View root;

    /** The login page opened by doJuHeLogin, then its register button. */
    private UniversalActivity openRegister() {
        // The page is returned so tests can inspect its content resolver and whether it is
        // finishing.
        UniversalActivity page = openLogin(logins);
        root = root(page);
        click(root, "registerButton");
        return page;
    }

    /**
     * Each form has its own agreement row, so the checkbox is looked up under the given row to
     * pick the right one.
     */
    private CheckBox agreement(String row) {
        return (CheckBox) view(view(root, row), "agreement_text");
    }

    @Test
    public void accountRegistrationSavesTheScreenAndLogsIn() throws Exception {
        // register_status 2 makes the page open on the account form, with the SMS form and its
        // switch hidden.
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
        // The notice comes after the screen is saved: exactly one insert, into the external images
        // URI of MediaStore.
        expectNotice(string("notice_saveMap"));
        assertEquals(1, shadowOf(page.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri());
        waitForLogin(logins);
        assertEquals("rguser01", CommonStatus.getInstance().getUserInfo().getAccount());
        // The id the callback received matches the stored user, and the register page finishes
        // after the login.
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), logins.userId);
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountRegistrationRefusesBadInput() throws Exception {
        startGame(Collections.<String, Object>singletonMap("register_status", "2"));
        register("rgtaken01", "rgpass09");
        openRegister();
        // An empty ticked column means the agreement box must be unticked for that case.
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
            // Clicks only when the box differs from the wanted state; for the first case the box
            // starts unticked and c[3] is empty, so false equals true fails and no click is made,
            // while the next case with y clicks it.
            if (agreement("accountRegister_agreement").isChecked() == c[3].isEmpty()) {
                agreement("accountRegister_agreement").performClick();
            }
            view(root, "accountRegister_registerButton").performClick();
            expectNotice(c[4]);
            // rgtaken01 exists from setup, so only the other accounts are checked not to have been
            // created.
            if (!c[0].equals("rgtaken01")) {
                assertFalse(c[0], status("user_info", "account", c[0]) == 1);
            }
        }
        // No refused case may log anyone in.
        assertEquals(null, logins.userId);
    }

    @Test
    public void smsRegistrationChecksTheCodeAndLogsInAsThePhone() throws Exception {
        // With default init the SMS form is the one shown first.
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
        // A six-digit code that cannot match the sent one: 222222 if the real code is 111111, else
        // 111111.
        edit(root, "smsRegister_codeEdie").setText(code.equals("111111") ? "222222" : "111111");
        view(root, "smsRegister_registerButton").performClick();
        expectNotice("验证码错误");
        // The wrong code must not create an account for the phone.
        assertFalse(status("user_info", "account", phone) == 1);
        edit(root, "smsRegister_codeEdie").setText(code);
        view(root, "smsRegister_registerButton").performClick();
        expectNotice(string("notice_saveMap"));
        waitForLogin(logins);
        assertEquals(phone, CommonStatus.getInstance().getUserInfo().getAccount());
        // SMS registration uses the phone both as the account name and as the bound phone.
        assertEquals(phone, CommonStatus.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void smsButtonWaitsForItsAnswerWhichALeftPageIgnores() throws Exception {
        startGame();
        openRegister();
        edit(root, "smsRegister_phoneEdit").setText("13200000002");
        View send = view(view(root, "smsRegister_codeEdie"), "sendSms");
        // Created before the send so that request is held until go.
        HeldWorker held = new HeldWorker();
        send.performClick();
        // no second request (and second countdown) while the first is on its way
        assertFalse(send.isEnabled());
        // back to the login page before the answer comes
        click(root, "baseRegister_backButton");
        // go releases the answer after the register page was closed, and must return true.
        assertTrue(held.go());
    }

    @Test
    public void switchingFormsKeepsTheTextAndBackReturnsToLogin() throws Exception {
        startGame();
        openRegister();
        // The SMS form is shown first, so the account form starts hidden.
        assertFalse(view(root, "accountRegister_registerButton").isShown());
        edit(root, "smsRegister_phoneEdit").setText("13200000009");
        // Each form keeps its own fields, so text typed in one survives switching to the other and
        // back.
        click(root, "smsRegister_switchAccountRegister");
        assertTrue(view(root, "accountRegister_registerButton").isShown());
        assertFalse(view(root, "smsRegister_registerButton").isShown());
        edit(root, "accountRegister_accountEdit").setText("rguser09");
        click(root, "accountRegister_switchSmsRegister");
        assertTrue(view(root, "smsRegister_registerButton").isShown());
        assertEquals("13200000009", edit(root, "smsRegister_phoneEdit").getText().toString());
        click(root, "smsRegister_switchAccountRegister");
        assertEquals("rguser09", edit(root, "accountRegister_accountEdit").getText().toString());
        assertFalse(view(root, "userLogin_loginButton").isShown());
        click(root, "baseRegister_backButton");
        // Back removes the register content and shows the login page again.
        assertEquals(null, view(root, "baseRegister_content"));
        assertTrue(view(root, "userLogin_loginButton").isShown());
    }

    @Test
    public void agreementsOpenTheInitUrlsAndGoBackToTheForm() throws Exception {
        // pact_url and privacy_url in init data give the URLs the two agreement buttons load.
        Map<String, Object> init = new HashMap<>();
        init.put("pact_url", "http://localhost/rgpact");
        init.put("privacy_url", "http://localhost/rgprivacy");
        startGame(init);
        openRegister();
        edit(root, "smsRegister_phoneEdit").setText("13200000008");
        // Button id, expected bar title and expected loaded URL for each agreement.
        String[][] pages = {{"agreement_userButton", "用户协议", "http://localhost/rgpact"},
                {"agreement_privacyButton", "隐私协议", "http://localhost/rgprivacy"}};
        for (String[] p : pages) {
            assertTrue(view(root, "juhe_age_tips").isShown());
            click(view(root, "smsRegister_agreement"), p[0]);
            // The age tips and the form are hidden while the agreement page is shown.
            assertFalse(view(root, "juhe_age_tips").isShown());
            assertFalse(view(root, "smsRegister_registerButton").isShown());
            View bar = view(root, "agreementFull_bar");
            assertEquals(p[1], text(bar, "baseFull_title"));
            // The agreement WebView is the first child of the agreement content view.
            WebView web = (WebView) ((ViewGroup) view(root, "agreementFull_content")).getChildAt(0);
            assertEquals(p[2], shadowOf(web).getLastLoadedUrl());
            click(bar, "baseFull_backButton");
            // Back removes the agreement page and restores the form with the typed phone kept.
            assertEquals(null, view(root, "agreementFull_bar"));
            assertTrue(view(root, "smsRegister_registerButton").isShown());
            assertEquals("13200000008", edit(root, "smsRegister_phoneEdit").getText().toString());
        }
        assertTrue(view(root, "juhe_age_tips").isShown());
    }
}
