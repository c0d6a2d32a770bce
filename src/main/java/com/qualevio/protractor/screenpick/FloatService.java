/*
 * Service that hosts the ControlBean overlay. Each start command replaces any existing overlay
 * with a new one, and destroying the service removes it. The static isStart flag is true from
 * creation until destruction. Binding returns null, and ControlBean can stop the service through
 * stopSelfService.
 */
package com.qualevio.protractor.screenpick;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.WindowManager;

public class FloatService extends Service implements ControlBean.ControlCallback {

    private WindowManager manager;
    private LayoutInflater inflater;

    public static boolean isStart;

    public static final String LIST_KEY = "list_key";
    public static final String FILENAME_KEY = "filename_key";

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
    }

    private ControlBean optBean;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The old overlay is removed first, so repeated start commands leave a single window.
        if (optBean != null) {
            optBean.clearView();
        }
        optBean = new ControlBean(this, inflater, manager, this);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (optBean != null) {
            optBean.clearView();
        }

        isStart = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void stopSelfService() {
        stopSelf();
    }
}
