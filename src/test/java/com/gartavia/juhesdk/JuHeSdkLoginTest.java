package com.gartavia.juhesdk;

import static com.example.universalsdk.SdkTestSupport.login;
import static com.example.universalsdk.SdkTestSupport.register;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.utils.JuHeUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkLoginTest {

    @Test
    public void accountLoginReachesTheGame() throws Exception {
        startGame();
        register("player01", "secret01");
        final JuHeUserInfo[] user = new JuHeUserInfo[1];
        final UniversalActivity page = login("player01", "secret01", new OnLoginCallBack() {
            @Override
            public void onLoginSuccess(JuHeUserInfo info) {
                user[0] = info;
            }

            @Override
            public void onLoginFailed(String code, String message, String extra) {
            }

            @Override
            public void onLogoutSuccess(String result) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user[0] != null;
            }
        });
        assertEquals(CommonStatus.getInstance().getUserInfo().getId(), user[0].getJuhe_userid());
        assertEquals("player01", CommonStatus.getInstance().getUserInfo().getAccount());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
    }
}
