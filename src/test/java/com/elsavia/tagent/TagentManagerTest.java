/*
 * Robolectric tests for TagentManager, driving its worker looper by hand through waitWorker.
 * onEvent counts events in an in-memory cache. runAction(1) writes the cache as an encrypted line
 * to a file in the files dir. runAction(2) posts the stored lines to the local SdkServer and
 * deletes the file on success. The tests cover the full round trip, the init guards, a failed
 * write and the uploader's busy flag. They read the file back with the test's own AES decryption.
 */
package com.elsavia.tagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TagentManagerTest {
    private static final String UPLOAD_URL = "http://localhost:18080/tagent/upload";
    private static final String FILE = "tagent_test.dat";

    private Context context;
    private SdkServer server;
    private TagentManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = SdkServer.start();
        // A new manager for each test, so cache and init state start empty; the server keeps its
        // upload list between tests.
        manager = new TagentManager(context, new TagentConfig(context));
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset to keep it from carrying into later tests.
        TagentDebug.enabled = false;
    }

    @Test
    public void countsSavesEncryptedAndUploads() throws Exception {
        // Debug on, so the count reported to onUploadSuccess(int) shows in the monitor's upl_suc.log.
        TagentDebug.enabled = true;
        manager.init(context, agentInfo());
        manager.onEvent("login", data("way", "phone"));
        manager.onEvent("login", data("way", "phone"));
        manager.onEvent("pay", data("price", "6"));
        waitWorker();
        // Three calls give three events, although the two identical logins end up as one entry
        // with ev_vl=2 below.
        assertEquals(3, manager.cache.eventCount());

        manager.runAction(1);
        waitWorker();
        assertEquals(0, manager.cache.eventCount());
        String stored = new String(Files.readAllBytes(storeFile().toPath()), StandardCharsets.UTF_8).trim();
        // The file must hold no plain event names or field keys.
        assertFalse(stored, stored.contains("login") || stored.contains("ev_vl"));
        String plain = decrypt(stored);
        // One entry per distinct event: fields joined by a backtick, with the name first, then the
        // data pairs, the count and the time.
        assertTrue(plain, plain.contains("ev_nm=login`way=phone`ev_vl=2`stm="));
        assertTrue(plain, plain.contains("ev_nm=pay`price=6`ev_vl=1`stm="));

        // Taken as a baseline because the shared server may already hold uploads from other tests.
        int before = server.tagentUploads().size();
        manager.runAction(2);
        waitWorker();
        List<String> uploads = server.tagentUploads();
        assertEquals(before + 1, uploads.size());
        String body = uploads.get(uploads.size() - 1);
        // JSON escapes the Base64 slashes.
        assertTrue(body, body.replace("\\/", "/").contains(stored) && body.contains("\"aid\":\"app1\""));
        // A successful upload removes the stored file.
        assertFalse(storeFile().exists());
        // events 3, saved lines 1, read lines 1, cache 0
        assertEquals("3,1,1,0", monitorLog("upl_suc.log"));
    }

    @Test
    public void eventsBeforeInitDroppedAndSecondInitIgnored() throws Exception {
        // Neither the event nor the write before init has any effect, so init then finds nothing
        // to keep.
        manager.onEvent("login", data("way", "phone"));
        manager.runAction(1);
        manager.init(context, agentInfo());
        waitWorker();
        assertEquals(0, manager.cache.eventCount());

        AgentInfo other = agentInfo();
        other.fileName = "other.dat";
        // A second init is ignored: the next write still goes to FILE, and other.dat never
        // appears.
        manager.init(context, other);
        manager.onEvent("login", data("way", "phone"));
        manager.runAction(1);
        waitWorker();
        assertTrue(storeFile().isFile());
        assertFalse(new File(context.getFilesDir(), "other.dat").exists());
    }

    @Test
    public void failedWriteKeepsCache() throws Exception {
        manager.init(context, agentInfo());
        manager.onEvent("login", data("way", "phone"));
        // A directory in the file's place makes the write fail.
        assertTrue(storeFile().mkdirs());
        manager.runAction(1);
        waitWorker();
        // The failed write leaves the events in the cache for the next attempt.
        assertEquals(1, manager.cache.eventCount());

        assertTrue(storeFile().delete());
        manager.runAction(1);
        waitWorker();
        // With the directory gone, the same call writes the file and empties the cache.
        assertEquals(0, manager.cache.eventCount());
        assertTrue(storeFile().isFile());
    }

    @Test
    public void busyFlagSkipsUploadAndIsClearedAfterFailure() throws Exception {
        manager.init(context, agentInfo());
        manager.onEvent("login", data("way", "phone"));
        manager.runAction(1);
        waitWorker();
        EventUploader uploader = uploader();
        int before = server.tagentUploads().size();

        // An upload already running: this one is skipped and the stored lines stay.
        uploader.uploading = true;
        manager.runAction(2);
        waitWorker();
        assertEquals(before, server.tagentUploads().size());
        assertTrue(storeFile().isFile());

        // A failed upload clears the flag and puts the lines back.
        uploader.uploading = false;
        // The server has no handler at this path, so the upload fails.
        uploader.uploadUrl = "http://localhost:18080/tagent/missing";
        manager.runAction(2);
        waitWorker();
        assertFalse(uploader.uploading);
        // After the failure the stored lines are still on disk for a later upload.
        assertTrue(storeFile().isFile());

        uploader.uploadUrl = UPLOAD_URL;
        manager.runAction(2);
        waitWorker();
        assertEquals(before + 1, server.tagentUploads().size());
        assertFalse(storeFile().exists());
    }

    private AgentInfo agentInfo() {
        AgentInfo info = new AgentInfo();
        info.fileName = FILE;
        info.uploadUrl = UPLOAD_URL;
        info.appId = "app1";
        info.channel = "channel1";
        info.gameVersion = "1.0.0";
        info.sdkVersion = "2.0";
        info.userId = "user1";
        info.uploadLimit = 10;
        info.uploadInterval = 60000;
        return info;
    }

    private static HashMap<String, String> data(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    // Runs the worker thread's queue to the end.
    private void waitWorker() {
        shadowOf(manager.workerHandler.getLooper()).idle();
    }

    private File storeFile() {
        return new File(context.getFilesDir(), FILE);
    }

    private String monitorLog(String name) throws Exception {
        File file = new File(new File(context.getFilesDir(), "tagent_monitor"), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private EventUploader uploader() throws Exception {
        // Reflection is used because the uploader field is private to TagentManager.
        Field field = TagentManager.class.getDeclaredField("uploader");
        field.setAccessible(true);
        return (EventUploader) field.get(manager);
    }

    // The file's format: Base64 of IV + AES/CBC, key SHA-256 of the package name.
    private String decrypt(String line) throws Exception {
        // A SHA-256 digest is 32 bytes, so this is AES-256. The first 16 decoded bytes are the IV
        // and the rest is the ciphertext.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        byte[] raw = Base64.decode(line, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(raw, 0, 16));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }
}
