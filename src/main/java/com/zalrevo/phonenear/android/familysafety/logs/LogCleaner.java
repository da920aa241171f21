package com.zalrevo.phonenear.android.familysafety.logs;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class LogCleaner {

    protected final LogFiles logFiles;

    public LogCleaner(LogFiles logFiles) {
        this.logFiles = logFiles;
    }

    /**
     * Method used to clean old log files
     */
    public abstract void clean();

    /**
     * Deletes log files last modified more than seven days ago.
     */
    public static  class OldLogCleaner extends LogCleaner {

        private final int maxAgeDays;

        public OldLogCleaner(LogFiles logFiles) {
            super(logFiles);

            maxAgeDays = 7;
        }

        @Override
        public void clean() {
            long now = System.currentTimeMillis();
            // Seven days is 604800000 milliseconds.
            long maxAge = TimeUnit.MILLISECONDS.convert(maxAgeDays, TimeUnit.DAYS);
            for (File file : logFiles.listFiles()) {
                long lastModified = file.lastModified();
                // Same as lastModified older than now minus maxAge; a file whose last-modified
                // time cannot be read is 0 and is deleted.
                if (lastModified + maxAge - now < 0) {
                    // A failed delete is ignored, and the cleaner tries again on the next clean.
                    file.delete();
                }
            }
        }
    }
}
