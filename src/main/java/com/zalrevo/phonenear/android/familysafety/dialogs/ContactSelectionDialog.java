/*
 * Works out which phone number and email of a UIContact to use, and asks the user through list
 * dialogs only where there is a choice. selectContact picks the path: a number picker when there
 * are several numbers, which may then lead to an email picker; the email picker alone; or no
 * dialog at all. Each path stores its choices on the contact through its setters and then calls
 * the completion callback, if one was given.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectionDialog {

    /**
     * Strictly more than one; an empty or single-entry list needs no picker.
     */
    public static boolean hasMultipleNumbers(UIContact contact) {
        return contact.getNumbers().size() > 1;
    }

    public static boolean hasMultipleEmails(UIContact contact) {
        return contact.getEmails().size() > 1;
    }

    /**
     * Example: two numbers and three emails show the number picker, then the email picker; one
     * number and three emails set the number silently and show only the email picker. If a picker
     * is closed without a choice, onComplete is never called.
     */
    public static void selectContact(final Context context, final UIContact contact, final ContactSelectionCallback callback) {
        if (hasMultipleNumbers(contact)) {
            showNumberPicker(context, contact, callback);
        } else if (hasMultipleEmails(contact)) {
            // With at most one number there is nothing to choose, so the first number is stored
            // before the email picker opens.
            contact.setSelectedNumber(contact.getFirstNumber());
            showEmailPicker(context, contact, callback);
        } else {
            contact.setSelectedNumber(contact.getFirstNumber());
            contact.setSelectedEmail(contact.getFirstEmail());
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * The numbers are copied into an array for the list dialog; the text of the tapped item, not
     * its index, becomes the selected number.
     */
    private static void showNumberPicker(final Context context, final UIContact contact, final ContactSelectionCallback callback) {
        List<String> numbers = new ArrayList<>();
        numbers.addAll(contact.getNumbers());
        CharSequence[] items = numbers.toArray(new CharSequence[numbers.size()]);

        new MaterialDialog.Builder(context)
                .title(contact.getDisplayName())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int id, CharSequence text) {
                        contact.setSelectedNumber(text.toString());
                        // With several emails the chain moves to the email picker, which then
                        // calls the completion callback.
                        if (hasMultipleEmails(contact)) {
                            showEmailPicker(context, contact, callback);
                        } else {
                            contact.setSelectedEmail(contact.getFirstEmail());
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Same shape as the number picker but ends the chain: any selection stores the email and
     * completes.
     */
    private static void showEmailPicker(final Context context, final UIContact contact, final ContactSelectionCallback callback) {
        List<String> emails = new ArrayList<>();
        emails.addAll(contact.getEmails());
        CharSequence[] items = emails.toArray(new CharSequence[emails.size()]);

        new MaterialDialog.Builder(context)
                .title(contact.getDisplayName())
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int id, CharSequence text) {
                        contact.setSelectedEmail(text.toString());
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                })
                .show();
    }

    /**
     * Signals that selection has finished; the chosen values are read from the contact itself, not
     * passed here.
     */
    public interface ContactSelectionCallback {
        void onComplete();
    }
}
