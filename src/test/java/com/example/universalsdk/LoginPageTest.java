package com.example.universalsdk;

import static com.example.universalsdk.SdkTestSupport.edit;
import static com.example.universalsdk.SdkTestSupport.openLogin;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login page as doJuHeLogin opens it after init: its form, found through the first commit's views. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void loginPageShowsTheForm() throws Exception {
        startGame();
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
        assertSame(CommonStatus.getInstance().getHttpBitmap(), ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }
}
