package com.zalrevo.phonenear.android.familysafety.logs;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.core.Logger;
import timber.log.Timber;

/**
 * Writes log lines to a daily file on one background thread, so callers never wait for disk work.
 */
public class FileLogger extends Timber.DebugTree implements Logger.Listener {

    private final LogFiles files;
    private final LogFormatter formatter;
    private final LogCleaner cleaner;
    private final ExecutorService executor;

    public FileLogger(Context context) {
        files = new LogFiles(context);
        formatter = new LogFormatter();
        cleaner = new LogCleaner.OldLogCleaner(files);
        // A single thread keeps lines in the order they were logged and keeps cleaning and writing
        // from overlapping.
        executor = Executors.newSingleThreadExecutor();
    }

    public LogFiles getFiles() {
        return files;
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Old files are removed before each write, so cleaning runs once for every logged
                // line.
                cleaner.clean();

                String filePath = files.getCurrentFilePath();
                String line = formatter.format(priority, tag, message);
                writeToFile(filePath, line);
            }
        });
    }

    protected void writeToFile(String path, String line) {
        PrintWriter out = null;
        try {
            File f = new File(path);
            // Opened in append mode, so each line is added to the end of the day's file.
            out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
            out.println(line);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing also closes the underlying file writer, even when writing failed.
            if (out != null) {
                out.close();
            }
        }
    }
}
