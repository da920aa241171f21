// Stand-in for the in-house logger logging.core.Logger: every call is handed on to Timber, and its
// listeners are the planted Timber trees that implement Logger.Listener.
package logging.core;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public final class Logger {

    /**
     * Marks a planted Timber tree as a log listener that getListeners reports.
     */
    public interface Listener {
    }

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static List<Listener> getListeners() {
        List<Listener> listeners = new ArrayList<>();
        for (Timber.Tree tree : Timber.forest()) {
            if (tree instanceof Listener) {
                listeners.add((Listener) tree);
            }
        }
        return listeners;
    }
}
