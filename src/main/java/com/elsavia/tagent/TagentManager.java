package com.elsavia.tagent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * Event collector. All disk and network work runs on one HandlerThread, so queued actions run one
 * at a time in post order.
 */
public class TagentManager implements b, g.a, j.a, j.b {
    int uploadLimit;
    long uploadInterval;
    Handler workerHandler;
    c cache;
    private Context appContext;
    private HandlerThread workerThread;
    private g fileStore;
    private j uploader;
    private boolean initialized = false;
    /**
     * Persisted under a preference key so the first-upload wait happens only once per install.
     */
    private volatile boolean firstCheck = true;
    // 触发一次缓存落盘
    Runnable flushTask = new Runnable() {
        @Override
        public final void run() {
            TagentManager.this.runAction(1);
        }
    };

    public TagentManager(Context context, a configure) {

        this.appContext = context;
        //初始化线程
        this.workerThread = new HandlerThread("TagentManager", Process.THREAD_PRIORITY_DEFAULT);
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
//初始化缓存类
        this.cache = new c();
//初始化缓存文件管理
        this.fileStore = new g(context, configure);
//初始化数据上传类
        this.uploader = new j(configure);
//给上传类和文件管理设置回调
        this.uploader.a(this);
        this.uploader.a(this.fileStore);
        this.fileStore.c = this;
        this.uploader.c = this;

        SharedPreferences sp = com.elsavia.tool.d.a(this.appContext);
        // Defaults to true until the upload path writes false back.
        this.firstCheck = sp.getBoolean("cf79c465b621", true);

    }

    @Override
    public final void a(Context context, d agentInfo) {
        if (this.workerHandler != null) {
            // A second init is ignored, so later agentInfo values never replace the first ones.
            if (this.initialized) return;


            if (e.a) {
                Log.d("TagentManager", agentInfo.toString());
            }

            this.fileStore.b_3 = agentInfo.a;
            this.uploader.a = agentInfo.b;

            this.uploader.d_3 = context;
            h.a(context);

            h.b(agentInfo.d);
            h.c(agentInfo.e);
            h.d(agentInfo.f);
            h.e(agentInfo.g);
            h.f(agentInfo.c);

            this.uploadLimit = agentInfo.h;
            this.uploadInterval = agentInfo.i;

            if (e.a) {
                com.elsavia.tagent.monitor.a.a(context);
            }

            this.initialized = true;
        }
    }

    @Override
    public final void a(final String eventName, final HashMap<String, String> eventData) {
        // Events are dropped silently until init has completed.
        if (this.workerHandler != null && this.initialized) {
            this.workerHandler.post(new f$2(this, eventData, eventName));
        }
    }

    public final void runAction(final int action) {
        // Actions posted before init are dropped, not queued.
        if (this.workerHandler != null && this.initialized) {

            this.workerHandler.post(new Runnable() {
                public final void run() {
                    // Action 1 writes the in-memory cache to the file store; action 2 uploads the
                    // stored files.
                    switch (action) {
                        case 1:
                            if (e.a) {
                                Log.d("TagentManager", "action flush");
                            }

                            // Locks on the class, not the instance, so flush and upload are
                            // exclusive across all TagentManager objects.
                            synchronized (TagentManager.class) {
                                g _fileStore = TagentManager.this.fileStore;
                                HashMap<String, Integer> _map = TagentManager.this.cache.a();
                                boolean success;
                                if (_map.isEmpty()) {
                                    com.elsavia.tool.b.a("TagentModel", "begin save to file but cache empty, quit");
                                    success = false;
                                } else {
                                    String _stamp = i.a();
                                    StringBuilder _d = new StringBuilder();
                                    for (String key : _map.keySet()) {
                                        // One line per cache key, formatted as key + "ev_vl=" +
                                        // count + "`stm=" + stamp + "`"; every line shares the
                                        // same stamp.
                                        _d.append(key).append("ev_vl=").append(_map.get(key)).append("`stm=").append(_stamp).append("`\n");
                                    }
                                    if (e.a) {
                                        Log.d("TagentModel", "save to file " + _d.toString());
                                    }

                                    String encrypt = _fileStore.a.a(_d.toString());
                                    com.elsavia.tool.b.a("TagentModel", "encrypted upload content: " + encrypt);

                                    // An empty encryption result counts as a failed save, so the
                                    // cache is kept for the next flush.
                                    if (TextUtils.isEmpty(encrypt)) {
                                        success = false;
                                    } else {
                                        success = _fileStore.a(encrypt.getBytes());
                                        com.elsavia.tool.b.a("TagentModel", "save file result : " + success);
                                        if (success && e.a) {
                                            com.elsavia.tagent.monitor.b.a(_map);
                                        }
                                    }
                                }

                                if (success) {
                                    // The cache is cleared only after a successful write, so a
                                    // failed flush keeps its events.
                                    TagentManager.this.cache.a.clear();
                                } else {
                                    TagentManager.this.cache.a().isEmpty();
                                    if (e.a) {
                                        Log.e("TagentManager", "save to file fail!!!");
                                    }
                                }
                                break;
                            }
                        case 2:
                            if (e.a) {
                                Log.d("TagentManager", "action upload");
                            }
                            synchronized (TagentManager.class) {
                                i.c(TagentManager.this.uploader.d_3);
                                // This flag stops a second upload from starting while one is in
                                // progress.
                                if (TagentManager.this.uploader.b) {
                                    if (e.a) {
                                        Log.d("TagentManager", "limit by time or uploading now");
                                    }
                                    break;
                                } else {
                                    TagentManager.this.uploader.b = true;
                                    boolean toDo = false;

                                    if (TagentManager.this.firstCheck) {
                                        TagentManager.this.firstCheck = false;
                                        // Cleared both in memory and in preferences before the
                                        // check, so a crash during the wait does not repeat it.
                                        com.elsavia.tool.d.a(TagentManager.this.appContext).edit().putBoolean("cf79c465b621", false).apply();
                                        if (Build.VERSION.SDK_INT >= 29) {
                                            toDo = TextUtils.isEmpty(i.e(TagentManager.this.appContext));

                                            if (toDo) {
                                                com.elsavia.tool.b.a("TagentManager", "upload checking...");
                                                try {
                                                    // On API 29+ the upload waits 2s once when i.e()
                                                    // returns empty; an interrupt is swallowed.
                                                    Thread.sleep(2000);
                                                } catch (Throwable throwable) {

                                                }
                                            }
                                        }
                                    }


                                    List<String> uploadList = TagentManager.this.fileStore.b();
                                    if (uploadList != null && !uploadList.isEmpty()) {
                                        if (e.a) {
                                            com.elsavia.tagent.monitor.b.a(uploadList);
                                        }
                                        j _u = TagentManager.this.uploader;
                                        try {
                                            h.a();
                                            // Upload errors are swallowed so the busy flag below
                                            // is still reset.
                                            _u.a(_u.a(uploadList));
                                        } catch (Throwable t) {
                                        }

                                    } else {
                                        if (e.a) {
                                            Log.d("TagentManager", "upload list from file is empty");
                                        }
                                    }

                                    // Reset on every path after the flag is set; if this is
                                    // skipped, all later uploads are blocked.
                                    TagentManager.this.uploader.b = false;
                                }
                                break;
                            }
                        default:
                            return;
                    }
                }
            });

        }

    }

    @Override
    public final void a() {
    }

    /**
     * Builds a report of the upload size; the counter lines are added only when saves are at least
     * reads.
     */
    @Override
    public final void b(int uploadcount) {
        HashMap<String, String> data = new HashMap<>();
        data.put("rst", "1");
        data.put("size", String.valueOf(uploadcount));

        if (e.a) {
            int _event_count = com.elsavia.tagent.monitor.a.a();
            int _save_count = com.elsavia.tagent.monitor.a.b();
            int _get_count = com.elsavia.tagent.monitor.a.c();
            int _cache_count = this.cache.b();
            Log.d("TagentManager", "event count " + _event_count + " save count " + _save_count + " get count " + _get_count + "cache count " + _cache_count);

            if (_save_count >= _get_count) {
                data.put("ev_cnt", String.valueOf(_event_count));
                data.put("sv_cnt", String.valueOf(_save_count));
                data.put("get_cnt", String.valueOf(_get_count));
                data.put("cch_cnt", String.valueOf(_cache_count));
                com.elsavia.tagent.monitor.a.a("upl_suc.log", _event_count + "," + _save_count + "," + _get_count + "," + _cache_count);
            }

            // Resets the monitor logs after each report, carrying the current cache count forward
            // as the event baseline.
            com.elsavia.tagent.monitor.a.a("on_event.log", _cache_count);
            com.elsavia.tagent.monitor.a.a("save_file.log", 0);
            com.elsavia.tagent.monitor.a.a("get_file.log", 0);


        }

        data.put("ev_ct", "monitor");
        data.put("ev_ac", "upSuc");
    }


}
