package com.zalrevo.phonenear.android.familysafety.logs;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Names the log files and finds where they live under the app's external files directory.
 */
public class LogFiles {

    /**
     * SimpleDateFormat is not thread-safe; here it is shared by all instances.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected final Context context;
    protected final String directory;
    protected final String prefix;
    protected final String extension;

    public LogFiles(Context context) {
        this(context, null, null, null);
    }

    public LogFiles(Context context, String directory, String prefix, String extension) {
        this.context = context;

        // An empty or null directory name falls back to "logs", so the directory is never empty.
        if (TextUtils.isEmpty(directory)) {
            // Throws if external storage is unavailable, since getExternalFilesDir can then return
            // null.
            this.directory = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "logs";
        } else {
            this.directory = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + directory;
        }

        if (TextUtils.isEmpty(prefix)) {
            this.prefix = "app";
        } else {
            this.prefix = prefix;
        }

        if (TextUtils.isEmpty(extension)) {
            this.extension = ".log";
        } else {
            this.extension = extension;
        }
    }

    /**
     * Lists files in log directory
     *
     * @return list of files, never null
     */
    public List<File> listFiles() {
        return listFiles(false);
    }

    /**
     * Lists files in log directory
     *
     * @param sortByDate return files sorted by last modified date
     * @return list of files, never null
     */
    public List<File> listFiles(boolean sortByDate) {
        File dir = new File(directory);
        List<File> files;
        if (!dir.exists()) {
            files = new ArrayList<>();
        } else {
            // listFiles returns null on an I/O error or when the path is not a directory; both
            // give an empty list.
            File[] arrayFiles = dir.listFiles();
            if (arrayFiles == null) {
                files = new ArrayList<>();
            } else {
                // Arrays.asList gives a fixed-size list: it can be sorted, but adding or removing
                // throws.
                files = Arrays.asList(arrayFiles);

                if (sortByDate) {
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File l, File r) {
                            // Newest first, comparing the millisecond times directly.
                            return Long.valueOf(r.lastModified()).compareTo(l.lastModified());
                        }
                    });
                }
            }
        }

        return files;
    }

    /**
     * Returns path to the current log file
     *
     * @return path to file or null if no log directory is set
     */
    public String getCurrentFilePath() {
        // Never true as built here, because the constructor always sets a non-empty directory.
        if (TextUtils.isEmpty(this.directory)) {
            return null;
        }

        File folder = new File(directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder, buildFileName());
        if (!file.exists()) {
            try {
                // A failed create is only printed; the path is still returned and the writer tries
                // to open it.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }

    protected String buildFileName() {
        // One file per day, for example app-2020-01-31.log with the defaults.
        return prefix + "-" + dateFormat.format(new Date()) + extension;
    }
}
