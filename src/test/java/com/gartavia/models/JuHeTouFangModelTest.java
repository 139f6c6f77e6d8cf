/*
 * Exercises JuHeTouFangModel under Robolectric in two ways: GDTAction must record register and
 * login events only after initTouFangSDK, and asynchronous status checks against the test server
 * must map its answers to the expected codes. Callbacks built by into() store each answer in the
 * shared map got under a case name. answers() waits until enough entries exist, lingers for stray
 * ones, then returns a sorted snapshot so the assertion does not depend on callback order.
 */
package com.gartavia.models;

import static com.example.universalsdk.SdkTestSupport.freshProcess;
import static com.example.universalsdk.SdkTestSupport.server;
import static com.example.universalsdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.gartavia.callback.JHCommonCb;
import com.gartavia.juhesdk.JuHeSdk;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class JuHeTouFangModelTest {
    /**
     * Concurrent because callbacks arrive on worker threads; a second answer for the same case
     * name overwrites the first.
     */
    private final Map<String, String> got = new ConcurrentHashMap<>();

    /** A callback that keeps what it was told under the case's name. */
    private JHCommonCb into(final String name) {
        return new JHCommonCb() {
            @Override
            public void onSuccess(String result) {
                got.put(name, result);
            }
        };
    }

    /** Waits for that many answers, and a little longer for any that should not come. */
    private String answers(final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.size() >= count;
            }
        });
        // The extra half second lets a callback that ought to stay silent, such as the unpaid
        // order's, arrive in time to make the comparison fail.
        Thread.sleep(500);
        // Copying into a TreeMap sorts the keys, so code0 always prints before code1 and the
        // string is stable.
        return new TreeMap<>(got).toString();
    }

    @Test
    public void gdtGetsEventsOnlyAfterInit() throws Exception {
        freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        JuHeTouFangModel model = JuHeTouFangModel.instance();
        model.register(context, "hyu1");
        model.login(context, "hyu1");
        // Before initTouFangSDK, register and login leave GDTAction untouched.
        assertTrue(GDTAction.actionTypes.isEmpty());
        assertEquals(null, GDTAction.userUniqueId);

        model.initTouFangSDK(context);
        assertEquals("1100000001/test_gdt_secret_key", GDTAction.actionSetId + "/" + GDTAction.secretKey);
        model.register(context, "hyu1");
        model.login(context, "hyu1");
        // Only START_APP and REGISTER are recorded; login adds no action type and instead sets
        // userUniqueId.
        assertEquals("[START_APP, REGISTER]", GDTAction.actionTypes.toString());
        // actionParams lines up with actionTypes by index, so entry 0 holds START_APP's parameters
        // and entry 1 holds REGISTER's.
        assertEquals(1, GDTAction.actionParams.get(0).getInt("audience_type"));
        assertEquals("hyu1", GDTAction.actionParams.get(1).getString("userid"));
        assertEquals("hyu1", GDTAction.userUniqueId);
    }

    @Test
    public void statusChecksMapTheServersAnswers() throws Exception {
        SdkServer server = server();
        freshProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JuHeSdk.getInstance().onCreate(game);
        server.setAdCode("hy1", 1);
        server.setAdCode("hy2", 2);
        server.markPaid("hyorder11");
        JuHeTouFangModel model = JuHeTouFangModel.instance();
        // all checks wait their 3 s side by side
        model.adStatusCheck("gid=hy1", into("code1"));
        model.adStatusCheck("gid=hy2", into("code2"));
        model.adStatusCheck("gid=hy0", into("code0"));
        model.adStatusCheck("user_name=hyu1", into("status0"));
        model.adStatusCheck_V2("gid=hy1", into("v2code1"));
        model.adStatusCheck_V2("gid=hy2", into("v2code2"));
        model.adPayStatusCheck(game, "60元宝", "p60", "6", "hyorder11", into("paid"));
        model.adPayStatusCheck(game, "60元宝", "p60", "6", "hyorder12", into("unpaid"));
        // Eight checks run but only seven answers come back: the unpaid order never calls back. An
        // unknown gid and the user_name query both give 3, while V2 reports -1 for gid hy2.
        assertEquals("{code0=3, code1=1, code2=2, paid=1, status0=3, v2code1=1, v2code2=-1}", answers(7));

        // no JuHe server address known: the empty answer does not parse
        freshProcess();
        got.clear();
        model = JuHeTouFangModel.instance();
        model.adStatusCheck("gid=hy1", into("code1"));
        model.adStatusCheck_V2("gid=hy1", into("v2code1"));
        model.adPayStatusCheck(game, "60元宝", "p60", "6", "hyorder11", into("paid"));
        // With no server address, the paid check stays silent, the plain check gives 2 and V2
        // gives -1.
        assertEquals("{code1=2, v2code1=-1}", answers(2));
    }
}
