/*
 * Registers a receiver for the change broadcast in onCreate and removes it in onDestroy. Each
 * broadcast becomes one of four callbacks, chosen by its kind and installed extras. Subclasses
 * override the callbacks, which do nothing here. onCurrentThemeUpdated is also overridden to do
 * nothing, so it no longer calls onThemeChanged.
 */
package com.jalvanex.camera.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * A themed screen told when a theme or sticker pack is installed or removed (as an app or as a
 * downloaded zip), through the broadcast {@link #ACTION_ZIP_CHANGED}.
 */
public class ZipInstalledNotifyActivity extends CustomThemeActivity {
    public static final String ACTION_ZIP_CHANGED = "com.jalvanex.camera.action.ZIP_CHANGED";
    public static final String EXTRA_PACKAGE = "extra_package_name";
    /** 1 theme, 2 sticker. */
    public static final String EXTRA_KIND = "extra_kind";
    public static final String EXTRA_INSTALLED = "extra_installed";
    public static final String EXTRA_UPDATE = "extra_update";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pkg = intent.getStringExtra(EXTRA_PACKAGE);
            // A missing installed extra counts as installed, and a missing update extra as false.
            boolean installed = intent.getBooleanExtra(EXTRA_INSTALLED, true);
            boolean update = intent.getBooleanExtra(EXTRA_UPDATE, false);
            // Only kind 1 is a theme. Any other kind, including a missing one read as 0, goes to
            // the sticker callbacks. The update flag fills the base class's second parameter.
            if (intent.getIntExtra(EXTRA_KIND, 0) == 1) {
                if (installed) onThemeInstalled(pkg, update); else onThemeUninstalled(pkg, update);
            } else {
                if (installed) onStickerInstalled(pkg, update); else onStickerUninstalled(pkg, update);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not exported, so broadcasts sent by other apps are not delivered to this receiver.
        registerReceiver(receiver, new IntentFilter(ACTION_ZIP_CHANGED), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onThemeInstalled(String packageName, boolean update) {
    }

    public void onThemeUninstalled(String packageName, boolean update) {
    }

    public void onStickerInstalled(String packageName, boolean update) {
    }

    public void onStickerUninstalled(String packageName, boolean update) {
    }

    public void onCurrentThemeUpdated(String packageName) {
    }
}
