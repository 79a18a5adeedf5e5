/*
 * Moves record storage off the caller's thread. enqueue packs an Upload41Bean and its
 * ContentValues condition into a Bundle and posts message 256. A handler on a single HandlerThread
 * then sets the bean's gad id from DeviceUtils.getGadId and inserts both through UploadDataStore.
 * Messages run one at a time in posting order. The thread and looper are created in the private
 * constructor and are never quit here.
 */
package com.jalvanex.camera.background.pro;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.background.bean.Upload41Bean;
import com.jalvanex.camera.background.bean.UploadDataStore;
import com.jalvanex.camera.utils.DeviceUtils;

public class UploadDbWriter {
    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls share one
     * worker thread.
     */
    private static UploadDbWriter instance = null;
    private Handler handler;
    private HandlerThread thread;
    private Looper looper;

    private UploadDbWriter() {
        // The second argument is the HandlerThread priority. start() must come before getLooper(),
        // which waits until the started thread has its looper.
        this.thread = new HandlerThread("InsertDBHandler", 5);
        this.thread.start();
        this.looper = this.thread.getLooper();
        initHandler(this.looper);
    }

    public static synchronized UploadDbWriter getInstance() {
        if (instance == null) {
            instance = new UploadDbWriter();
        }
        return instance;
    }

    private void initHandler(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 256 is the only handled code and the one enqueue sends; any other code is
                    // ignored.
                    case 256:{
                        // Stores a queued record together with its match condition off the caller's thread.
                        Bundle data = msg.getData();
                        Upload41Bean upload41 = data.getParcelable("upload_data");
                        // Set on the worker thread, so the gad id lookup stays off the caller's
                        // thread.
                        upload41.setGadId(DeviceUtils.getGadId(CameraApp.getApplication()));
                        ContentValues condition = data.getParcelable("extra_condition");
                        UploadDataStore.getInstance().insert(upload41, condition);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    public void enqueue(Upload41Bean upload41, ContentValues condition) {
        // Message.obtain binds the message to this handler, so sendMessage delivers it to
        // handleMessage on the worker thread.
        Message msg = Message.obtain(this.handler, 256);
        Bundle data = new Bundle();
        data.putParcelable("upload_data", upload41);
        data.putParcelable("extra_condition", condition);
        msg.setData(data);
        this.handler.sendMessage(msg);
    }
}
