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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        agreement("accountRegister_agreement").setChecked(true);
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
                {"rg_user02", "rgpass02", "rgpass02", "y", string("notice_rightDigitAccount")},
                {"13200000002", "rgpass02", "rgpass02", "y", string("notice_accountAllDigit")},
                {"rguserab", "rgpass02", "rgpass02", "y", string("notice_accountAllAlpha")},
                {"rguser02", "rg02", "rg02", "y", string("notice_rightDigitPass")},
                {"rguser02", "rg pass02", "rg pass02", "y", string("notice_rightDigitPass")},
                {"rgtaken01", "rgpass02", "rgpass02", "y", "账号已存在"},
        };
        for (String[] c : cases) {
            edit(root, "accountRegister_accountEdit").setText(c[0]);
            edit(root, "accountRegister_passEdit").setText(c[1]);
            edit(root, "accountRegister_passAgainEdit").setText(c[2]);
            agreement("accountRegister_agreement").setChecked(!c[3].isEmpty());
            view(root, "accountRegister_registerButton").performClick();
            expectNotice(c[4]);
            if (!c[0].equals("rgtaken01")) {
                assertFalse(c[0], exists(c[0]));
            }
        }
        assertEquals(null, loggedIn[0]);
    }
}
