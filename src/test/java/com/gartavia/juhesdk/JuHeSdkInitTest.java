/*
 * Drives JuHeSdk start-up through SdkTestSupport and checks what init leaves behind or reports.
 * The first test feeds custom init settings and checks where each lands: game id, icon, login
 * status, floating view, WeChat values, a share user id read from JSON on the clipboard, and the
 * saved-account store. A failing answer must then reach onInitFailed with its message. The second
 * test shows a version answer opening the update page before any callback. With version_code 2 the
 * exit button ends init as a success; with 1 that button is hidden and no result arrives. The
 * result array carries each outcome to the waits.
 */
package com.gartavia.juhesdk;

import static com.example.universalsdk.SdkTestSupport.idle;
import static com.example.universalsdk.SdkTestSupport.openStarted;
import static com.example.universalsdk.SdkTestSupport.root;
import static com.example.universalsdk.SdkTestSupport.startGame;
import static com.example.universalsdk.SdkTestSupport.startInit;
import static com.example.universalsdk.SdkTestSupport.text;
import static com.example.universalsdk.SdkTestSupport.view;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.gartavia.callback.OnInitCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkInitTest {

    /**
     * A one-element array so the anonymous callbacks can write to it; null means no callback has
     * fired yet.
     */
    private final String[] result = new String[1];

    @Test
    public void initKeepsTheServerSettingsOrFailsWithItsMessage() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Has to be on the clipboard before startGame, because the shareUserId assertion below
        // expects init to have read this JSON.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "{\"user_id\":\"4321\"}"));
        Map<String, Object> settings = new HashMap<>();
        // Each entry shapes the init answer, and the assertions after startGame check where every
        // value ends up.
        settings.put("activity_swith", 1);
        settings.put("appid", "wxlg00000001");
        settings.put("login_status", "2");
        startGame(settings);
        assertEquals("1", BuildParameters.getInstance().getLocalMap().get("game_id"));
        assertEquals("http://localhost:18080/web/icon.png", CommonStatus.getInstance().getIconMapper().getIcon());
        assertEquals("2", CommonStatus.getInstance().getIconMapper().getLogin_status());
        // The icon is loaded as a bitmap; 240 is the width expected of the image served at the
        // icon URL.
        assertEquals(240, CommonStatus.getInstance().getHttpBitmap().getWidth());
        assertNotNull(CommonStatus.getInstance().getFloatView());
        assertTrue(WeiXinController.isShowCorner);
        assertEquals("wxlg00000001", WeiXinController.weiXinAppId);
        assertEquals("4321", CommonStatus.getInstance().shareUserId);
        assertTrue(SaveInfoUtils.getInstance().isActive());

        // the stand-in's init answer takes its status and message from the settings
        settings.put("status", 0);
        settings.put("return_msg", "游戏维护中");
        // The map is reused with a failing status added. init() is used here because it does not
        // wait for success, so the failure reaches result[0].
        init(settings);
        waitForResult();
        assertEquals("游戏维护中", result[0]);
    }

    @Test
    public void updatePageComesFirstAndOnlyVersion2MaySkipIt() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        // The version fields make init show the update page before it reports anything.
        settings.put("version_code", 2);
        settings.put("version_title", "发现新版本");
        settings.put("version_content", "修复已知问题");
        settings.put("version_url", "http://localhost:18080/web/lg.apk");
        init(settings);
        UniversalActivity page = waitForUpdatePage();
        assertEquals("发现新版本", text(root(page), "updateTitleView"));
        assertEquals("修复已知问题", text(root(page), "updateContentView"));
        view(root(page), "updateDownloadButton").performClick();
        // The download button starts an ACTION_VIEW intent for version_url. result[0] stays null
        // because opening the download does not end init.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:18080/web/lg.apk", download.getDataString());
        assertNull(result[0]);
        // With version_code 2 the exit button ends init with success and closes the page.
        view(root(page), "updateExitButton").performClick();
        waitForResult();
        assertEquals("ok", result[0]);
        assertTrue(page.isFinishing());

        settings.put("version_code", 1);
        // Cleared so waitForResult and the null check below see only the second init.
        result[0] = null;
        init(settings);
        page = waitForUpdatePage();
        // With version_code 1 the exit button is hidden. After the looper idles no callback has
        // fired and the page stays open, so init cannot be skipped.
        assertEquals(View.GONE, view(root(page), "updateExitButton").getVisibility());
        idle();
        assertNull(result[0]);
        assertFalse(page.isFinishing());
    }

    /** Starts the SDK as startGame() does, without waiting: result[0] gets "ok" or the failure message. */
    private void init(Map<String, Object> settings) throws Exception {
        startInit(settings, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject json) {
                result[0] = "ok";
            }

            @Override
            public void onInitFailed(String code, String msg, String extra) {
                result[0] = msg;
            }
        });
    }

    /**
     * Polls through waitUntil until either callback has written result[0].
     */
    private void waitForResult() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }

    /**
     * peekNextStartedActivity leaves the queued start in place, so openStarted can still take it
     * and launch the update page.
     */
    private static UniversalActivity waitForUpdatePage() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return openStarted(UniversalActivity.class);
    }
}
