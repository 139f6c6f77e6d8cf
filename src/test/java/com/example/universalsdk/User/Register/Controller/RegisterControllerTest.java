/*
 * Calls RegisterController and LoginController directly, without the register form, to check that
 * registering logs the new account in and that a later login keeps the user id but gets a new
 * token. A wrong password between the two must leave the page open and must not reach the login
 * callback.
 */
package com.example.universalsdk.User.Register.Controller;

import static com.example.universalsdk.SdkTestSupport.expectNotice;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.string;
import static com.example.universalsdk.SdkTestSupport.waitForLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport.Logins;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account server stand-in, through the SDK's register and login controllers. */
@RunWith(RobolectricTestRunner.class)
public class RegisterControllerTest {

    @Test
    public void registerThenLoginAndWrongPasswordRefused() throws Exception {
        startGame();
        Logins logins = new Logins();
        UniversalActivity page = openLogin(logins);
        // user_register, then the controller's own login with the same account
        new RegisterController().startUserRegister("rsuser01", "rspass01", CommonStatus.getInstance().shareUserId,
                Build.VERSION.RELEASE, root(page).getRootView(), page);
        // the screen is saved to the gallery first; closing that notice goes on to the login
        expectNotice(string("notice_saveMap"));
        waitForLogin(logins);
        assertEquals("rsuser01", CommonStatus.getInstance().getUserInfo().getAccount());
        // Kept so the second login can be compared with the first: same id, different token.
        String userId = CommonStatus.getInstance().getUserInfo().getId();
        String token = JuHeUserInfo.getInstance().getJuhe_token();
        // Cleared so that the assertion after the wrong password shows the callback was not called
        // again.
        logins.userId = null;

        // Set before building the activity so UniversalActivity opens on the login page.
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
        UniversalActivity loginPage = Robolectric.buildActivity(UniversalActivity.class).setup().get();
        LoginController login = new LoginController();
        login.startUserLogin("rsuser01", "rspass99", false, loginPage);
        expectNotice("密码错误");
        assertFalse(loginPage.isFinishing());
        assertNull(logins.userId);

        login.startUserLogin("rsuser01", "rspass01", false, loginPage);
        waitForLogin(logins);
        assertEquals(userId, CommonStatus.getInstance().getUserInfo().getId());
        // Each successful login gets a fresh token, so the token from the register login no longer
        // matches.
        assertNotEquals(token, JuHeUserInfo.getInstance().getJuhe_token());
    }
}
