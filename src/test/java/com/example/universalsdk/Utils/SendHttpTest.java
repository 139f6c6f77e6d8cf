/*
 * Checks that SendHttp.startPost hands back a JSON object instead of throwing when a request
 * fails, with status 0 and a notice in return_msg. A refused connection and an unknown path both
 * give the network notice. A page that is not JSON gives the parse notice. A real API path gives
 * the server's own message. Singletons are reset first so no earlier SendHttp or CommonStatus
 * carries state into the test.
 */
package com.example.universalsdk.Utils;

import static org.junit.Assert.assertEquals;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendHttpTest {

    @Test
    public void failedRequestsAnswerStatusZeroWithTheirNotice() throws Exception {
        // The reset has to come before the context is set, or the context would land on an
        // instance that is about to be thrown away.
        SdkTestSupport.resetSingletons(CommonStatus.class, SendHttp.class);
        CommonStatus.getInstance().setUniversalContext(RuntimeEnvironment.getApplication());
        // The requests to localhost:18080 below need this server running and answering.
        SdkTestSupport.server();
        Map<String, String> form = Collections.singletonMap("game_id", "1");
        int closedPort;
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket at
        // once, so nothing listens on closedPort and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        JSONObject refused = SendHttp.getInstance().startPost("http://localhost:" + closedPort + "/api/init", form);
        assertEquals(0, refused.getInt("status"));
        assertEquals("网络连接失败，请检查网络后重试", refused.getString("return_msg"));
        // An unknown path gets the same network notice as a refused connection.
        JSONObject missing = SendHttp.getInstance().startPost("http://localhost:18080/api/nothing", form);
        assertEquals("网络连接失败，请检查网络后重试", missing.getString("return_msg"));
        // This path answers with a page rather than JSON, so the failure comes from parsing and
        // not from the connection.
        JSONObject page = SendHttp.getInstance().startPost("http://localhost:18080/web/pact", form);
        assertEquals(0, page.getInt("status"));
        assertEquals("数据解析错误，请稍后重试", page.getString("return_msg"));
        JSONObject init = SendHttp.getInstance().startPost("http://localhost:18080/api/init", form);
        assertEquals("初始化成功", init.getString("return_msg"));
    }
}
