package com.zalrevo.phonenear.android.familysafety.logs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a chooser so the user can send log files by email with a chooser.
 */
public class LogMailer {

    private final Context context;
    private final String recipient;
    private final String subject;
    private final String body;
    private final List<File> files;

    public LogMailer(Context context, String recipient, String subject, String body, List<File> files) {
        this.context = context;
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        this.files = files;
    }

    public void send() {
        List<Uri> uris = new ArrayList<>();
        // File URIs are used directly, so the receiving app must be able to read these paths.
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The chooser is started from a plain Context, which needs a new task when that context is
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is read as HTML, so markup in it is rendered and not sent literally.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        // The cast holds because uris is always created as an ArrayList above.
        intent.putExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);

        Intent chooser = Intent.createChooser(intent, "Send Log Report");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
