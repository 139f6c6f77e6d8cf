package com.example.universalsdk.User.Register.Controller;

import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The account server stand-in, through the first commit's register and login controllers. */
@RunWith(RobolectricTestRunner.class)
public class RegisterControllerTest {

    @Test
    public void registerThenLoginAndWrongPasswordRefused() throws Exception {
        startGame();
        final List<String> tokens = new ArrayList<>();
        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(JuHeUserInfo info) {
                tokens.add(info.getJuhe_token());
            }

            @Override
            public void onLoginFailed(String code, String message, String extra) {
            }

            @Override
            public void onLogoutSuccess(String result) {
            }
        });
        UniversalActivity page = openStarted(UniversalActivity.class);
        // user_register, then the controller's own login with the same account
        new RegisterController().startUserRegister("rsuser01", "rspass01", CommonStatus.getInstance().shareUserId,
                Build.VERSION.RELEASE, page.getWindow().getDecorView().getRootView(), page);
        // the screen is saved to the gallery first; closing that notice goes on to the login
        Dialog saved = waitForNotice(null);
        assertEquals(page.getString(MResource.getIdByName(page, "string", "notice_saveMap")), noticeText(saved));
        saved.findViewById(MResource.getIdByName(page, "id", "notifyExitButton")).performClick();
        waitForLogins(tokens, 1);
        assertEquals("rsuser01", CommonStatus.getInstance().getUserInfo().getAccount());
        String userId = CommonStatus.getInstance().getUserInfo().getId();

        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
        UniversalActivity loginPage = Robolectric.buildActivity(UniversalActivity.class).setup().get();
        LoginController login = new LoginController();
        login.startUserLogin("rsuser01", "rspass99", false, loginPage);
        assertEquals("密码错误", noticeText(waitForNotice(saved)));
        assertFalse(loginPage.isFinishing());
        assertEquals(1, tokens.size());

        login.startUserLogin("rsuser01", "rspass01", false, loginPage);
        waitForLogins(tokens, 2);
        assertEquals(userId, CommonStatus.getInstance().getUserInfo().getId());
        assertNotEquals(tokens.get(0), tokens.get(1));
    }

    /** The NoticeDialog shown after the given one. */
    private static Dialog waitForNotice(final Dialog previous) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != previous && dialog.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String noticeText(Dialog notice) {
        return ((TextView) notice.findViewById(MResource.getIdByName(notice.getContext(), "id", "notifyContentView"))).getText().toString();
    }

    private static void waitForLogins(final List<String> tokens, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tokens.size() == count;
            }
        });
    }
}
