/*
 * DiskCache variant whose per-key directory sits under the private "onlineRes" directory from
 * getDir instead of the cache directory. Loading works exactly as in DiskCache.
 */
package com.jalvanex.camera.pip.resource;

import android.content.Context;

import java.io.File;

public class OnlineDiskCache extends DiskCache {
    public OnlineDiskCache(Context context, String parent) {
        super(context, parent);
    }

    @Override
    protected String resolveCacheDir(Context context, String pkCode) {
        String path = context.getApplicationContext().getDir("onlineRes",Context.MODE_PRIVATE).getAbsolutePath() + File.separator + pkCode;
        File file   = new File(path);
        file.mkdirs();
        return path;
    }
}
