/*
 * Counts analytics events on one background worker thread, writes the accumulated counts to an
 * encrypted file, and later uploads the stored lines. The constructor starts the worker and wires
 * the cache, file store and uploader together. init must then run once, because onEvent and
 * runAction silently drop work until the initialized flag is set. Action 1 turns a snapshot of the
 * cache into text lines, encrypts them and saves them, clearing the cache only when the save
 * succeeds. Action 2 takes the stored lines and sends them in one upload, and both actions lock on
 * the class object so a flush and an upload never interleave.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.tagent.monitor.MonitorCounters;
import com.elsavia.tagent.monitor.MonitorRecords;
import com.elsavia.tool.TagentLog;
import com.elsavia.tool.TagentPreferences;

import java.util.HashMap;
import java.util.List;

public class TagentManager implements EventCollector, EventFileStore.SaveListener, EventUploader.SuccessListener {
    /**
     * Copied from AgentInfo during init and 0 before then; this class only stores them.
     */
    int uploadLimit;
    long uploadInterval;
    /**
     * Bound to the looper of workerThread, so every posted task runs on that single thread in the
     * order it was posted.
     */
    Handler workerHandler;
    /**
     * Holds per-key counts between flushes; action 1 snapshots it and clears its counts map only
     * after a successful save.
     */
    EventCache cache;
    private Context appContext;
    private HandlerThread workerThread;
    private EventFileStore fileStore;
    private EventUploader uploader;
    private boolean initialized = false;
    /**
     * Persisted in preferences so the one-time device-id wait in action 2 is not repeated on later
     * launches; volatile because the constructor's thread reads it and the worker changes it.
     */
    private volatile boolean firstCheck = true;
    // 触发一次缓存落盘
    Runnable flushTask = new Runnable() {
        @Override
        public final void run() {
            TagentManager.this.runAction(1);
        }
    };

    /**
     * The worker thread starts here, so workerHandler is set once construction finishes, but
     * events are still refused until init is called.
     */
    public TagentManager(Context context, TagentConfig configure) {

        this.appContext = context;
        //初始化线程
        this.workerThread = new HandlerThread("TagentManager", Process.THREAD_PRIORITY_DEFAULT);
        this.workerThread.start();
        // start must come before getLooper, which returns null for a thread that is not alive.
        this.workerHandler = new Handler(this.workerThread.getLooper());
//初始化缓存类
        this.cache = new EventCache();
//初始化缓存文件管理
        this.fileStore = new EventFileStore(context, configure);
//初始化数据上传类
        this.uploader = new EventUploader(configure);
//给上传类和文件管理设置回调
        this.uploader.setRestoreListener(this);
        this.uploader.setFileStore(this.fileStore);
        this.fileStore.saveListener = this;
        this.uploader.successListener = this;

        SharedPreferences sp = TagentPreferences.get(this.appContext);
        // Defaults to true when the key has never been written.
        this.firstCheck = sp.getBoolean("cf79c465b621", true);

    }

    @Override
    public final void init(Context context, AgentInfo agentInfo) {
        // Once initialized is set, repeated calls are ignored; with no handler, nothing is set up
        // at all.
        if (this.workerHandler != null) {
            if (this.initialized) return;


            if (TagentDebug.enabled) {
                Log.d("TagentManager", agentInfo.toString());
            }

            // File name and upload URL are in place before any flush or upload can run, because
            // runAction posts nothing until initialized becomes true below.
            this.fileStore.fileName = agentInfo.fileName;
            this.uploader.uploadUrl = agentInfo.uploadUrl;

            this.uploader.context = context;
            CommonParams.init(context);

            CommonParams.setChannel(agentInfo.channel);
            CommonParams.setGameVersion(agentInfo.gameVersion);
            CommonParams.setSdkVersion(agentInfo.sdkVersion);
            CommonParams.setUserId(agentInfo.userId);
            CommonParams.setAppId(agentInfo.appId);

            this.uploadLimit = agentInfo.uploadLimit;
            this.uploadInterval = agentInfo.uploadInterval;

            if (TagentDebug.enabled) {
                MonitorCounters.init(context);
            }

            // Set last, so onEvent and runAction start posting work only after every field above
            // has been assigned.
            this.initialized = true;
        }
    }

    @Override
    public final void onEvent(final String eventName, final HashMap<String, String> eventData) {
        // Events arriving before init are dropped, not queued.
        if (this.workerHandler != null && this.initialized) {
            // Counting runs on the worker inside CountEventTask, so the caller never blocks on the
            // cache.
            this.workerHandler.post(new CountEventTask(this, eventData, eventName));
        }
    }

    /**
     * Posts action 1 (flush the cache to file) or 2 (upload the stored lines) to the worker. Any
     * other value posts a task that returns at once, and calls made before init are dropped.
     */
    public final void runAction(final int action) {
        if (this.workerHandler != null && this.initialized) {

            this.workerHandler.post(new Runnable() {
                public final void run() {
                    switch (action) {
                        case 1:
                            if (TagentDebug.enabled) {
                                Log.d("TagentManager", "action flush");
                            }

                            // The lock is on the class, not the instance, so it also excludes
                            // flushes and uploads started by other TagentManager instances.
                            synchronized (TagentManager.class) {
                                HashMap<String, Integer> counts = TagentManager.this.cache.snapshot();
                                boolean success;
                                // An empty cache counts as a failed save: nothing is written, the
                                // cache is left untouched and the failure branch below logs it.
                                if (counts.isEmpty()) {
                                    TagentLog.log("TagentModel", "begin save to file but cache empty, quit");
                                    success = false;
                                } else {
                                    // Every line written in one flush shares this single
                                    // timestamp.
                                    String stamp = TagentUtils.timeStamp();
                                    StringBuilder lines = new StringBuilder();
                                    for (String key : counts.keySet()) {
                                        // No separator is inserted between the key and ev_vl=; for
                                        // key K with count 3 the line is Kev_vl=3`stm=<stamp>`
                                        // followed by a newline.
                                        lines.append(key).append("ev_vl=").append(counts.get(key)).append("`stm=").append(stamp).append("`\n");
                                    }
                                    if (TagentDebug.enabled) {
                                        Log.d("TagentModel", "save to file " + lines.toString());
                                    }

                                    // The whole batch is encrypted as one string with the file
                                    // store's config; an empty result is treated as a failure and
                                    // nothing is written.
                                    String encrypt = TagentManager.this.fileStore.config.encrypt(lines.toString());
                                    TagentLog.log("TagentModel", "encrypted upload content: " + encrypt);

                                    if (TextUtils.isEmpty(encrypt)) {
                                        success = false;
                                    } else {
                                        // getBytes uses the platform default charset, which is
                                        // UTF-8 on Android.
                                        success = TagentManager.this.fileStore.save(encrypt.getBytes());
                                        TagentLog.log("TagentModel", "save file result : " + success);
                                        if (success && TagentDebug.enabled) {
                                            MonitorRecords.saved(counts);
                                        }
                                    }
                                }

                                // Clearing only on success keeps the counts for the next flush if
                                // writing fails. No counts can be added between the snapshot and
                                // the clear, because CountEventTask runs on this same worker
                                // thread.
                                if (success) {
                                    TagentManager.this.cache.counts.clear();
                                } else {
                                    if (TagentDebug.enabled) {
                                        Log.e("TagentManager", "save to file fail!!!");
                                    }
                                }
                                break;
                            }
                        case 2:
                            if (TagentDebug.enabled) {
                                Log.d("TagentManager", "action upload");
                            }
                            synchronized (TagentManager.class) {
                                // The device id is loaded on every upload attempt, even one that
                                // is then skipped because an upload is in progress.
                                TagentUtils.loadDeviceId(TagentManager.this.uploader.context);
                                if (TagentManager.this.uploader.uploading) {
                                    if (TagentDebug.enabled) {
                                        Log.d("TagentManager", "limit by time or uploading now");
                                    }
                                    break;
                                } else {
                                    TagentManager.this.uploader.uploading = true;
                                    boolean toDo = false;

                                    // The first attempt clears firstCheck and persists false
                                    // before the device-id check, so the wait below happens at
                                    // most once even if this upload fails.
                                    if (TagentManager.this.firstCheck) {
                                        TagentManager.this.firstCheck = false;
                                        TagentPreferences.get(TagentManager.this.appContext).edit().putBoolean("cf79c465b621", false).apply();
                                        // The sleep blocks the whole worker thread, so events
                                        // posted meanwhile are counted only after it ends.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            toDo = TextUtils.isEmpty(TagentUtils.getDeviceId(TagentManager.this.appContext));

                                            if (toDo) {
                                                TagentLog.log("TagentManager", "upload checking...");
                                                try {
                                                    // On API 29+ the upload waits 2s once when getDeviceId()
                                                    // returns empty; an interrupt is swallowed.
                                                    Thread.sleep(2000);
                                                } catch (Throwable throwable) {

                                                }
                                            }
                                        }
                                    }


                                    // A null list and an empty list both mean there is nothing to
                                    // send.
                                    List<String> uploadList = TagentManager.this.fileStore.takeAll();
                                    if (uploadList != null && !uploadList.isEmpty()) {
                                        if (TagentDebug.enabled) {
                                            MonitorRecords.read(uploadList);
                                        }
                                        try {
                                            // Common parameters are refreshed just before the body
                                            // is built. Any throwable from building or sending is
                                            // swallowed, so uploading is still reset below.
                                            CommonParams.refresh();
                                            TagentManager.this.uploader.upload(TagentManager.this.uploader.buildBody(uploadList));
                                        } catch (Throwable t) {
                                        }

                                    } else {
                                        if (TagentDebug.enabled) {
                                            Log.d("TagentManager", "upload list from file is empty");
                                        }
                                    }

                                    TagentManager.this.uploader.uploading = false;
                                }
                                break;
                            }
                        // Unknown action values reach this branch and do nothing.
                        default:
                            return;
                    }
                }
            });

        }

    }

    @Override
    public final void onLinesStored() {
    }

    /**
     * In debug mode, logs the four monitor counts and appends them to upl_suc.log when saves are
     * at least reads; for example, event 10, save 4, read 4 and cache 2 appends 10,4,4,2.
     */
    @Override
    public final void onUploadSuccess(int uploadcount) {
        HashMap<String, String> data = new HashMap<>();
        data.put("rst", "1");
        data.put("size", String.valueOf(uploadcount));

        if (TagentDebug.enabled) {
            int eventCount = MonitorCounters.eventCount();
            int saveCount = MonitorCounters.saveCount();
            int readCount = MonitorCounters.readCount();
            int cacheCount = this.cache.eventCount();
            Log.d("TagentManager", "event count " + eventCount + " save count " + saveCount + " get count " + readCount + "cache count " + cacheCount);

            if (saveCount >= readCount) {
                data.put("ev_cnt", String.valueOf(eventCount));
                data.put("sv_cnt", String.valueOf(saveCount));
                data.put("get_cnt", String.valueOf(readCount));
                data.put("cch_cnt", String.valueOf(cacheCount));
                MonitorCounters.appendLine("upl_suc.log", eventCount + "," + saveCount + "," + readCount + "," + cacheCount);
            }

            // The on_event counter restarts from the events still held in the cache, while the
            // save and read counters restart from 0.
            MonitorCounters.setCounter("on_event.log", cacheCount);
            MonitorCounters.setCounter("save_file.log", 0);
            MonitorCounters.setCounter("get_file.log", 0);


        }

        data.put("ev_ct", "monitor");
        data.put("ev_ac", "upSuc");
    }


}
