/*
 * Starts or stops a configurable set of IMaestroHandler objects on the worker thread. start and
 * stop both send intents to this service, with START or STOP as the action, and onHandleIntent
 * routes them to startHandlers or stopHandlers. Each call builds the handler list anew from the
 * class names in the MaestroHandlers string-array resource. As a result, the instances that
 * receive handleStop are not the ones that received handlePlay, so any state a handler needs
 * between start and stop cannot live in its own fields.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.IMaestroHandler;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaestroIntentService extends IntentService {

    private static final String TAG = MaestroIntentService.class.getSimpleName();

    public static void start(Context context) {
        // prepare intent
        Intent intent = new Intent(context, MaestroIntentService.class);
        intent.setAction("START");
        // start intent
        context.startService(intent);
    }

    public static void stop(Context context) {
        // prepare intent
        Intent intent = new Intent(context, MaestroIntentService.class);
        // Stopping also goes through startService; only the action tells it apart from start.
        intent.setAction("STOP");
        // start intent
        context.startService(intent);
    }

    public MaestroIntentService() {
        super("MaestroIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("START".equals(action)) {
            startHandlers();
        } else if ("STOP".equals(action)) {
            stopHandlers();
        }
    }

    private void startHandlers() {
        // check login
        if (!SessionManager.getInstance().isSessionValid()) {
            Logger.info("maestro handlers not started: not logged in");
            return;
        }

        Logger.info("starting maestro handlers");

        List<IMaestroHandler> handlers = loadHandlers();
        if (handlers != null) {
            for (IMaestroHandler handler : handlers) {
                handler.handlePlay(this);
            }
        }
    }

    private void stopHandlers() {
        Logger.info("stopping maestro handlers");

        List<IMaestroHandler> handlers = loadHandlers();
        if (handlers != null) {
            for (IMaestroHandler handler : handlers) {
                handler.handleStop(this);
            }
        }
    }

    // state

    private List<IMaestroHandler> loadHandlers() {
        List<IMaestroHandler> handlers = new ArrayList<>();

        // get handler installed in list resource
        String[] handlerClassNames = getResources().getStringArray(R.array.MaestroHandlers);

        // load handlers
        for (String className : handlerClassNames) {
            IMaestroHandler handler = null;
            try {
                // Each entry must name a class that implements IMaestroHandler and has an
                // accessible no-argument constructor, which newInstance calls.
                handler = (IMaestroHandler) Class.forName(className).newInstance();
            } catch (Exception e) {
                // Any failure, including an unknown class or one that does not implement the
                // interface, is logged and that entry is skipped, so one bad entry does not block
                // the rest.
                Logger.error(e, "could not instantiate handler: %s", className);
            }
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }
}
