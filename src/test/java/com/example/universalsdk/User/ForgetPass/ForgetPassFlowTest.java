/*
 * Drives the login page's forgot-password form under Robolectric, from the account check through
 * the SMS code and new password to the finish step, against the server that the SdkTestSupport
 * helpers reach. Each test starts the game and creates its accounts, binding a phone through
 * registerWithPhone. It then calls openForgetPass, which sets the shared root that step,
 * clickAndWait and every view lookup read. step reports which of the four step-bar rounds is
 * coloured, so each assertion on it checks the page the form is on. The tests cover going back and
 * forth between steps, answers that arrive after their step was left, and refused input.
 */
package com.example.universalsdk.User.ForgetPass;

import static com.example.universalsdk.SdkTestSupport.click;
import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.expectNotice;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.post;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.status;
import static com.example.universalsdk.SdkTestSupport.string;
import static com.example.universalsdk.SdkTestSupport.submitLogin;
import static com.example.universalsdk.SdkTestSupport.text;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitForLogin;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SdkTestSupport.HeldWorker;
import com.example.universalsdk.SdkTestSupport.Logins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassFlowTest {

    /**
     * Passed to openLogin and later to waitForLogin, so the login that ends the flow is seen
     * through the same object the login page was opened with.
     */
    private final Logins logins = new Logins();
    /**
     * Set only by openForgetPass; step, clickAndWait and all lookups read it, so openForgetPass
     * must run first in each test.
     */
    private View root;

    /** The login page opened by doJuHeLogin, then its forgot-password button. */
    private void openForgetPass() {
        root = root(openLogin(logins));
        click(root, "forgetPassButton");
    }

    /** Sends and waits for the answer, as the form's own buttons do. */
    private void clickAndWait(String id, final String shownId) throws Exception {
        click(root, id);
        // The next page's views may not be inflated yet, so the lookup is checked for null before
        // isShown; the wait ends only once the target is on screen.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(root, shownId) != null && view(root, shownId).isShown();
            }
        });
    }

    /** The step the step bar marks (its round in the universal colour). */
    private int step() {
        // Stays 0 if no round carries the colour, so step then returns 0; if two rounds matched,
        // the second would see marked already set and the assertion would fail.
        int marked = 0;
        for (int i = 1; i <= 4; i++) {
            int color = ((TextView) view(root, "baseForgetPass_round" + i)).getCurrentTextColor();
            // The colour is resolved by name through MResource and the app resources, then
            // compared as an int with the text colour of the round.
            if (color == RuntimeEnvironment.getApplication().getResources().getColor(
                    MResource.getIdByName(RuntimeEnvironment.getApplication(), "color", "universalColor"))) {
                assertEquals("one step marked", 0, marked);
                marked = i;
            }
        }
        return marked;
    }

    /** Setup: an account with this phone bound to it. */
    private static void registerWithPhone(String account, String pass, String phone) throws Exception {
        register(account, pass);
        // user_update_data needs the numeric id, not the account name, so it is read from the
        // user_info answer.
        String userId = post("user_info", "account", account).getString("id");
        // Must come before the update: the code read back below is the last one the server
        // recorded for this phone with type binding.
        post("send_sms", "phone", phone, "type", "binding");
        post("user_update_data", "user_id", userId, "code", "phone", "phone", phone,
                "sms_code", server().lastSmsCode(phone, "binding"));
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
        // Going back from step 2 shows step 1 with the typed account kept, so it can be submitted
        // again unchanged.
        click(root, "verifySave_lastStep");
        assertEquals(1, step());
        assertEquals("fpuser01", edit(root, "verifyAccount_accountEdit").getText().toString());
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        assertEquals(string("accountII") + "fpuser01", text(root, "verifySave_accountText"));
        assertEquals(string("phoneII") + "13200000101", text(root, "verifySave_phoneText"));
        // The send-code button sits inside the code edit view, so it is looked up under that view.
        view(view(root, "verifySave_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        // The type here is findpwd, so the binding code sent during setup for the same phone is
        // not picked up.
        edit(root, "verifySave_codeEdit").setText(server().lastSmsCode("13200000101", "findpwd"));
        click(root, "verifySave_nextStep");
        assertEquals(3, step());
        // Back from step 3 shows step 2 again, and its next button moves on to step 3 without
        // asking for a new code.
        click(root, "modifyPass_lastStep");
        assertEquals(2, step());
        assertTrue(view(root, "verifySave_nextStep").isShown());
        click(root, "verifySave_nextStep");
        assertEquals(3, step());
        edit(root, "modifyPass_passEdit").setText("fpnew001");
        edit(root, "modifyPass_passAgainEdit").setText("fpnew001");
        clickAndWait("modifyPass_nextStep", "finishPass_text");
        assertEquals(4, step());
        // The step bar's back closes the whole form, so its content view is gone and the login
        // page shows again.
        click(view(root, "baseForgetPass_bar"), "baseFull_backButton");
        assertEquals(null, view(root, "baseForgetPass_content"));
        assertTrue(view(root, "userLogin_loginButton").isShown());

        // The old password is now refused with the server's wrong-password notice, and the new one
        // logs in.
        submitLogin(root, "fpuser01", "fpold001");
        expectNotice("密码错误");
        edit(root, "userLogin_passEdit").setText("fpnew001");
        click(root, "userLogin_loginButton");
        waitForLogin(logins);
        assertEquals("fpuser01", CommonStatus.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void stepsLeftBeforeTheirAnswerIgnoreIt() throws Exception {
        startGame();
        registerWithPhone("fpuser04", "fpold004", "13200000104");
        openForgetPass();
        edit(root, "verifyAccount_accountEdit").setText("fpuser04");
        // Created before the submit so the request that click makes is held; the form is left
        // before go lets it through, and go must return true.
        HeldWorker held = new HeldWorker();
        click(root, "verifyAccount_submitButton");
        click(view(root, "baseForgetPass_bar"), "baseFull_backButton");
        assertTrue(held.go());

        openForgetPass();
        edit(root, "verifyAccount_accountEdit").setText("fpuser04");
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        view(view(root, "verifySave_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        edit(root, "verifySave_codeEdit").setText(server().lastSmsCode("13200000104", "findpwd"));
        click(root, "verifySave_nextStep");
        edit(root, "modifyPass_passEdit").setText("fpnew004");
        edit(root, "modifyPass_passAgainEdit").setText("fpnew004");
        held = new HeldWorker();
        click(root, "modifyPass_nextStep");
        click(view(root, "baseForgetPass_bar"), "baseFull_backButton");
        assertTrue(held.go());
        // The held password change still reached the server although its form was closed: logging
        // in with the new password gives status 1.
        assertEquals(1, status("user_login", "account", "fpuser04", "password", "fpnew004"));
    }

    @Test
    public void refusedAccountsCodesAndPasswords() throws Exception {
        startGame();
        register("fpuser02", "fpold002");
        registerWithPhone("fpuser03", "fpold003", "13200000103");
        openForgetPass();
        // Pairs of typed account and expected notice: an empty account, an unknown account, and
        // fpuser02, which was registered without a phone.
        String[][] accounts = {{"", string("placeEnterAccount")}, {"fpnobody9", "用户不存在"},
                {"fpuser02", string("noPhoneNotice")}};
        for (String[] a : accounts) {
            edit(root, "verifyAccount_accountEdit").setText(a[0]);
            click(root, "verifyAccount_submitButton");
            expectNotice(a[1]);
            assertEquals(1, step());
            // After each refusal the form stays on step 1 and the submit button is enabled again.
            assertTrue(view(root, "verifyAccount_submitButton").isEnabled());
        }
        edit(root, "verifyAccount_accountEdit").setText("fpuser03");
        clickAndWait("verifyAccount_submitButton", "verifySave_nextStep");
        view(view(root, "verifySave_codeEdit"), "sendSms").performClick();
        expectNotice(string("notice_successSms"));
        String code = server().lastSmsCode("13200000103", "findpwd");
        // A five-character code is refused with notice_rightCode and the form stays on step 2.
        edit(root, "verifySave_codeEdit").setText("12345");
        click(root, "verifySave_nextStep");
        expectNotice(string("notice_rightCode"));
        assertEquals(2, step());
        // A six-digit code that cannot match the sent one (222222 is chosen if the real code is
        // 111111); step 2 still moves on to step 3, so the code is judged only when the new
        // password is sent.
        edit(root, "verifySave_codeEdit").setText(code.equals("111111") ? "222222" : "111111");
        click(root, "verifySave_nextStep");
        assertEquals(3, step());
        // A too-short password, two that differ, then a valid pair that the server refuses with
        // its wrong-code notice, since the wrong code from step 2 goes with it.
        String[][] passes = {{"fp1", "fp1", string("notice_rightDigitPass")},
                {"fpnew003", "fpnew004", string("notice_secondDifferentPass")},
                {"fpnew003", "fpnew003", "验证码错误"}};
        for (String[] p : passes) {
            edit(root, "modifyPass_passEdit").setText(p[0]);
            edit(root, "modifyPass_passAgainEdit").setText(p[1]);
            click(root, "modifyPass_nextStep");
            expectNotice(p[2]);
            assertEquals(3, step());
        }
        // No refusal changed anything: the old password still logs in, and the form stays over the
        // login page.
        assertEquals(1, status("user_login", "account", "fpuser03", "password", "fpold003"));
        assertFalse(view(root, "userLogin_loginButton").isShown());
    }
}
