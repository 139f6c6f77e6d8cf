/*
 * Tests of the SDK login page as a game reaches it. The first checks the form's hints and button
 * text, that the logo shows the exact bitmap init downloaded, and that the password's reveal
 * button switches the field to visible-password text. The second moves to the forgotten-password
 * page, recreates the screen and counts fragments, so restored pages are not added again.
 */
package com.example.universalsdk;

import static com.example.universalsdk.SdkTestSupport.click;
import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.idle;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.gartavia.juhesdk.JuHeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The login page as doJuHeLogin opens it after init: its form, found through the SDK's own views. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void loginPageShowsTheForm() throws Exception {
        startGame();
        // openLogin calls doJuHeLogin, then builds and shows the activity that call started.
        View root = root(openLogin(new SdkTestSupport.Logins()));
        EditText account = edit(root, "userLogin_accountEdit");
        EditText pass = edit(root, "userLogin_passEdit");
        Button login = (Button) view(root, "userLogin_loginButton");
        assertEquals("请输入账号", account.getHint().toString());
        assertEquals("请输入密码", pass.getHint().toString());
        assertEquals("登录", login.getText().toString());
        assertTrue(account.isShown() && pass.isShown() && login.isShown());
        // the init's logo heads the page
        ImageView logo = (ImageView) view(root, "baseLogin_logo");
        assertNotNull(CommonStatus.getInstance().getHttpBitmap());
        // assertSame checks that it is the same Bitmap object that CommonStatus holds, not an
        // equal copy.
        assertSame(CommonStatus.getInstance().getHttpBitmap(), ((BitmapDrawable) logo.getDrawable()).getBitmap());
        // the button beside the password shows it, and the field stays a text field
        ViewGroup showPass = (ViewGroup) view(view(root, "userLogin_passEdit"), "commonEdit_rightLayout");
        // The reveal button is the last child of the edit row's right-hand layout.
        showPass.getChildAt(showPass.getChildCount() - 1).performClick();
        // Visible-password variation on a text class: the characters show, and the field still
        // takes text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
    }

    @Test
    public void aRecreatedScreenShowsItsPageOnce() throws Exception {
        startGame();
        JuHeSdk.getInstance().doJuHeLogin(new SdkTestSupport.Logins());
        ActivityController<UniversalActivity> screen = Robolectric.buildActivity(UniversalActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        click(root(screen.get()), "forgetPassButton");
        screen.recreate();
        idle();
        List<Fragment> pages = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        // Counts above these, one page and two child pages, would mean recreate added pages again
        // on top of the restored ones.
        assertEquals(2, pages.get(0).getChildFragmentManager().getFragments().size());
    }
}
