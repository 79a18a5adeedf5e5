// Replacement for the maker's statistics SDK (com.gau.go.gostaticsdk.StatisticsManager): keeps every line it is
// given, in order, in the app's file "statistics.log" (one record a line, its trailing CRLF dropped), where
// getLines() reads them back. The GOID is a random id made once per install. An instance only names the file
// of the context it was asked for.
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    private static final Object sLock = new Object();
    private final File mFile;

    private StatisticsManager(Context context) {
        mFile = new File(context.getFilesDir(), "statistics.log");
    }

    public static StatisticsManager getInstance(Context context) {
        return new StatisticsManager(context);
    }

    public static synchronized String getGOID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gostatistics", Context.MODE_PRIVATE);
        String id = sp.getString("goid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("goid", id).commit();
        }
        return id;
    }

    public void upLoadStaticData(String data) {
        keep(data);
    }

    public void uploadStaticDataForOptions(int logSequence, int funId, String data, Object callback,
            OptionBean... options) {
        keep(data);
    }

    /** Protocol 19: the basic facts of the install, joined by "||". */
    public void upLoadBasicInfoStaticData(String pkg, String version, boolean isPaid, boolean isNew, String bgInfo,
            boolean collect, int build, String versionName, String extra) {
        keep("19||" + pkg + "||" + version + "||" + isPaid + "||" + isNew + "||" + bgInfo + "||" + collect + "||"
                + build + "||" + versionName + "||" + extra);
    }

    public List<String> getLines() throws IOException {
        synchronized (sLock) {
            return mFile.exists() ? Files.readAllLines(mFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        }
    }

    private void keep(String data) {
        String line = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
        synchronized (sLock) {
            try (FileOutputStream out = new FileOutputStream(mFile, true)) {
                out.write((line.replace("\r", " ").replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
