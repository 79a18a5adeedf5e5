/*
 * Reads cached resources from a per-key directory under the application's cache directory. Turning
 * bytes into an object is left to a caller-supplied StreamDecoder. The constructor resolves and
 * creates the directory once, and load looks up files by name inside it.
 */
package com.jalvanex.camera.pip.resource;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DiskCache extends ResourceCache {
    protected String   path;


    public DiskCache(Context context, String parent){
        path = resolveCacheDir(context, parent);
    }


    /**
     * Subclasses override this to move the directory. The result of mkdirs is ignored, so a
     * directory that could not be created shows up only as missing files in load.
     */
    protected String resolveCacheDir(Context context, String pkCode){
        String path = context.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + "opens" + File.separator + pkCode;
        File file   = new File(path);
        file.mkdirs();
        return path ;
    }


    /**
     * Returns null when the file does not exist or decoding throws. The method is synchronized, so
     * loads on the same cache instance run one at a time. The finally block closes the stream
     * whenever it was opened.
     */
    public synchronized Object load(String code, StreamDecoder decoder){
        Object o    = null;
        File file   = new File(path + File.separator + code);
        if(file.exists()){
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                o  = decoder.decode(in);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return o;
    }
}
