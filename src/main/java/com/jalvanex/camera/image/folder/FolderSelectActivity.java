/*
 * Lists folders from external storage, or from the app's files folder when there is none, in a
 * plain ListView and returns a chosen path as the activity result. Row 0 is a header. In backup
 * mode it shows the current folder and picks it. In recovery mode it reads ".." and goes up. The
 * other rows match entries one to one, shifted by one, and show() rebuilds both together.
 */
package com.jalvanex.camera.image.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvanex.camera.theme.CustomThemeActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the folder of a private-box backup (mode 2: returns "extra_backup_path", a file path
 * without extension in the folder) or a backup file to restore (mode 3: "extra_recovery_path").
 */
public class FolderSelectActivity extends CustomThemeActivity {

    public static final String EXTRA_MODE = "extra_mode";
    public static final int MODE_BACKUP = 2;
    public static final int MODE_RECOVERY = 3;
    private static final String BACKUP_EXTENSION = ".pcamerabackup";

    private File current;
    private int mode;
    private final ArrayList<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the activity runs in backup mode.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_BACKUP);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        setContentView(list);
        File root = Environment.getExternalStorageDirectory();
        // Falls back to the app's own files folder when no external directory is returned.
        show(root != null ? root : getFilesDir());
    }

    /** Entry 0 chooses this folder (backup) or goes up; the rest open folders or choose a backup file. */
    private void onEntryClick(int position) {
        if (position == 0) {
            if (mode == MODE_BACKUP) {
                // The result names a file to be made in the current folder: "private_box_" plus
                // the current milliseconds, with no extension.
                finishWith(GalleryExtras.BACKUP, new File(current, "private_box_" + System.currentTimeMillis())
                        .getAbsolutePath());
            } else if (current.getParentFile() != null) {
                show(current.getParentFile());
            }
            return;
        }
        // Rows after the header match entries shifted by one: row 3 is entries.get(2).
        File file = entries.get(position - 1);
        if (file.isDirectory()) {
            show(file);
        } else {
            finishWith(GalleryExtras.RECOVERY, file.getAbsolutePath());
        }
    }

    private void finishWith(String extra, String path) {
        Intent data = new Intent();
        data.putExtra(extra, path);
        setResult(RESULT_OK, data);
        finish();
    }

    private void show(File folder) {
        current = folder;
        entries.clear();
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // The filter reads mode when show runs, so mode must be set first, as onCreate
                // does. Backup mode lists only folders; recovery mode also lists backup files.
                return f.isDirectory() || (mode == MODE_RECOVERY && f.getName().endsWith(BACKUP_EXTENSION));
            }
        });
        // listFiles gives null for an unreadable folder, and then only the header row is shown.
        if (files != null) {
            // Sorted by path name, so the adapter rows keep the same order as entries.
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        adapter.clear();
        adapter.add(mode == MODE_BACKUP ? "[" + folder.getAbsolutePath() + "]" : "..");
        for (File f : entries) {
            adapter.add(f.getName());
        }
    }

    private static final class GalleryExtras {
        static final String BACKUP = "extra_backup_path";
        static final String RECOVERY = "extra_recovery_path";
    }
}
