/*
 * Binds contact rows from a cursor into RecyclerView items, with an optional checkbox for picking
 * contacts. Each bind builds a UIContact from the cursor's first three columns and fills in the
 * name and either the photo or the initial letter. It also starts a background task that loads
 * e-mails and phone numbers and then refreshes the detail line. Checkbox state lives in two
 * caller-supplied maps keyed by contact id, which setSelected keeps in step and reports to the
 * checked listener. Checkbox and detail visibility are read only when a holder is created, so
 * those flags must be set before rows appear.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;
import com.zalrevo.phonenear.android.familysafety.dialogs.ContactSelectionDialog;
import com.zalrevo.phonenear.android.familysafety.ui2.ContactsLoaders;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class ContactsAdapter extends CursorBaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    private boolean selectionMode;     // enables the selection checkbox
    private boolean loadEmails;        // gates loading the contact's e-mails in the background task
    private boolean loadPhoneNumbers;  // gates loading the contact's phone numbers in the background task
    private boolean filterSelected;    // checks every contact that is not in the unselected map
    private boolean showDetails;       // displays the contact's detail

    /**
     * Contacts currently checked, keyed by contact id. The map is the caller's own instance, so
     * selections made here are visible to the caller and survive holder recycling.
     */
    private final HashMap<String, UIContact> selectedContacts;
    /**
     * Contacts explicitly unchecked, keyed by contact id. In filterSelected mode this map alone
     * decides the checkbox, since any contact absent from it is shown checked.
     */
    private final HashMap<String, UIContact> unselectedContacts;

    private ContactClickListener clickListener;
    private ContactCheckedListener checkedListener;

    public interface ContactCheckedListener {
        public void onContactChecked(UIContact contact, boolean checked);
    }

    public interface ContactClickListener {
        public void onContactClicked(UIContact contact);
    }

    public ContactsAdapter(Context context,
                           HashMap<String, UIContact> selectedContacts,
                           HashMap<String, UIContact> unselectedContacts) {

        super(context, null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.selectedContacts = selectedContacts;
        this.unselectedContacts = unselectedContacts;

        // Both background loads are on by default, while the selection, filter and detail flags
        // start out false.
        this.loadPhoneNumbers = true;
        this.loadEmails = true;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setLoadEmails(boolean loadEmails) {
        this.loadEmails = loadEmails;
    }

    public void setLoadPhoneNumbers(boolean value) {
        this.loadPhoneNumbers = value;
    }

    public void setFilterSelected(boolean selected) {
        this.filterSelected = selected;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setOnContactClickListener(ContactClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnContactCheckedListener(ContactCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    //region Adapter Implementation

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder produces a ContactViewHolder for every view
        // type.
        bindContact((ContactViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createContactViewHolder(viewGroup, viewType);
    }

    //endregion

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private TextView initialView;
        private TextView nameView;
        private CheckBox checkBox;
        private TextView detailView;

        private UIContact contact;

        /**
         * The task started by the latest bind, kept so that a rebind can cancel it before starting
         * another.
         */
        private ContactDetailsTask detailsTask;

        /**
         * Checkbox and detail visibility are fixed here from the adapter flags. Calling
         * setSelectionMode or setShowDetails later does not change holders that already exist.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.contact_item_image_view);
            initialView = (TextView) itemView.findViewById(R.id.contact_item_display_name_first_letter_textview);
            nameView = (TextView) itemView.findViewById(R.id.contact_item_display_name_textview);
            checkBox = (CheckBox) itemView.findViewById(R.id.contact_item_checkbox);
            detailView = (TextView) itemView.findViewById(R.id.contact_item_detail_textview);

            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            if (showDetails) {
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.getInstance().trackEvent("InviteContactsListPickContact");

                    // In selection mode, tapping a checked row unchecks it at once. An unchecked
                    // row is checked only after the selection dialog completes, and the detail
                    // text is then rebuilt from the contact's selected number and e-mail.
                    if (selectionMode) { // checkbox selection
                        if (isChecked()) { // uncheck if it's already checked
                            setSelected(false);
                        } else {
                            ContactSelectionDialog.selectContact(context, contact,
                                    new ContactSelectionDialog.ContactSelectionCallback() {
                                        @Override
                                        public void onComplete() {
                                            setSelected(true);
                                            updateDetailText();
                                        }
                                    });
                        }
                    } else { // no selection mode
                        // Outside selection mode, the click listener is notified only once the
                        // dialog completes, not on the tap itself.
                        ContactSelectionDialog.selectContact(context, contact,
                                new ContactSelectionDialog.ContactSelectionCallback() {
                                    @Override
                                    public void onComplete() {
                                        notifyContactClicked();
                                    }
                                });
                    }
                }
            });
        }

        public UIContact getContact() {
            return contact;
        }

        /**
         * Runs on every bind, including when a recycled holder switches contacts. The contact is
         * stored first because the new task and setSelected both read it from this holder.
         */
        public void bindContact(UIContact contact) {
            this.contact = contact;

            // cancel(true) may interrupt the previous task's background work, and a cancelled
            // AsyncTask does not run onPostExecute, so its results never reach this row.
            if (detailsTask != null) {
                detailsTask.cancel(true);
            }

            // An AsyncTask instance can execute only once, so each bind creates a fresh one.
            detailsTask = new ContactDetailsTask(this);
            detailsTask.execute();

            nameView.setText(contact.getDisplayName());

            // Set the image
            if (this.contact.getPhotoUri() != null) {
                initialView.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(Uri.parse(this.contact.getPhotoUri()))
                        .centerCrop().into(photoView);
            } else {
                // The initial is the first character upper-cased in the default locale, so "maria"
                // gives "M". A null or empty name gives an empty initial.
                String name = TextUtils.isEmpty(contact.getDisplayName()) ? "" : contact.getDisplayName().substring(0, 1).toUpperCase(Locale.getDefault());
                initialView.setVisibility(View.VISIBLE);
                initialView.setText(name);
                photoView.setVisibility(View.INVISIBLE);
            }

            // Shows whatever number and e-mail are already selected; the background task calls
            // this again once loading finishes.
            updateDetailText();

            // set the checkbox state
            if (selectionMode) {
                // With filterSelected, every contact counts as checked unless it is in
                // unselectedContacts; otherwise only ids in selectedContacts are checked. Because
                // setSelected writes the maps and notifies the listener, binding in filterSelected
                // mode adds each newly shown contact to selectedContacts and fires the listener
                // for it.
                if (filterSelected) {
                    if (unselectedContacts.containsKey(contact.getContactId())) {
                        setSelected(false);
                    } else {
                        setSelected(true);
                    }
                } else {
                    if (selectedContacts.containsKey(contact.getContactId())) {
                        setSelected(true);
                    } else {
                        setSelected(false);
                    }
                }
            }
        }

        /**
         * Produces "number - e-mail" when both are present, either value alone when only one is,
         * and an empty string otherwise. For example, number N with an empty e-mail gives just
         * "N".
         */
        public void updateDetailText() {
            StringBuilder detailText = new StringBuilder();

            // The the detail info (phone - email)
            if (!TextUtils.isEmpty(contact.getSelectedNumber()) &&
                    !TextUtils.isEmpty(contact.getSelectedEmail())) {
                detailText.append(contact.getSelectedNumber())
                        .append(" - ")
                        .append(contact.getSelectedEmail());
            } else if (!TextUtils.isEmpty(contact.getSelectedNumber())) {
                detailText.append(contact.getSelectedNumber());
            } else if (!TextUtils.isEmpty(contact.getSelectedEmail())) {
                detailText.append(contact.getSelectedEmail());
            }

            detailView.setText(detailText.toString());
        }

        /**
         * Reads the checkbox rather than the maps, so it reflects the last bind or setSelected
         * call on this holder.
         */
        public boolean isChecked() {
            return checkBox.isChecked();
        }

        /**
         * Selecting adds the contact to selectedContacts and removes it from
         * unselectedContacts. Unselecting does the reverse. The listener is told on every call, including
         * calls made while binding.
         */
        public void setSelected(boolean value) {
            // Each call leaves the contact id in exactly one of the two maps, so binding the same
            // contact again later restores this state.
            checkBox.setChecked(value);

            if (value) {
                selectedContacts.put(contact.getContactId(), contact);
                unselectedContacts.remove(contact.getContactId());
            } else {
                selectedContacts.remove(contact.getContactId());
                unselectedContacts.put(contact.getContactId(), contact);
            }

            if (checkedListener != null) {
                checkedListener.onContactChecked(contact, value);
            }
        }

        /**
         * Does nothing when no click listener has been set.
         */
        public void notifyContactClicked() {
            if (clickListener != null) {
                clickListener.onContactClicked(contact);
            }
        }

        //region Async Task

        private class ContactDetailsTask extends AsyncTask<Void, Void, Void> {

            final WeakReference<ContactViewHolder> viewHolderRef;

            public ContactDetailsTask(ContactViewHolder viewHolder) {
                this.viewHolderRef = new WeakReference<>(viewHolder);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Works on whatever contact the holder has when the background work starts, and
                // returns early if the holder has been cleared or has no contact.
                ContactViewHolder holder = viewHolderRef.get();
                UIContact sourceContact;
                if (holder == null || (sourceContact = holder.getContact()) == null) {
                    return null;
                }

                // The loaders run on the background thread, and their results are read back only
                // through the UIContact passed in. The flags are read at run time, so they follow
                // the adapter's current settings.
                if (loadEmails) {
                    ContactsLoaders.loadEmails(context, sourceContact);
                }

                if (loadPhoneNumbers) {
                    ContactsLoaders.loadPhoneNumbers(context, sourceContact);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void reload) {
                // Runs on the main thread, so it may touch views. The holder may by now show a
                // different contact, and that contact is the one that receives the defaults below.
                ContactViewHolder holder = viewHolderRef.get();
                UIContact sourceContact;
                if (holder == null || (sourceContact = holder.getContact()) == null) {
                    return;
                }

                // Only a null selection is replaced, so an existing selected number is kept;
                // otherwise the first loaded number becomes the default.
                if (sourceContact.getSelectedNumber() == null) {
                    sourceContact.setSelectedNumber(sourceContact.getFirstNumber());
                }

                if (sourceContact.getSelectedEmail() == null) {
                    sourceContact.setSelectedEmail(sourceContact.getFirstEmail());
                }

                // Redraws the detail line now that the defaults above may have been filled in.
                holder.updateDetailText();
            }
        }

        //endregion
    }

    /**
     * Inflates the row without attaching it to the parent. viewType is not used, because every row
     * shares one layout.
     */
    public ContactViewHolder createContactViewHolder(ViewGroup viewGroup, int viewType) {
        View cell = inflater.inflate(R.layout.cell_contacts_item, viewGroup, false);
        return new ContactViewHolder(cell);
    }

    public void bindContact(ContactViewHolder contactViewHolder, Cursor c) {
        // extraInfo is false, so nothing is queried on the binding thread; e-mails and numbers
        // come from the holder's background task instead.
        UIContact matchingContact = buildContact(c, false);
        contactViewHolder.bindContact(matchingContact);
    }

    private UIContact buildContact(Cursor c, boolean extraInfo) {
        UIContact contact = new UIContact();
        // Columns are read by index, so the cursor must hold the contact id, display name and
        // photo URI string in columns 0, 1 and 2.
        contact.setContactId(c.getString(0));
        contact.setDisplayName(c.getString(1));
        contact.setPhotoUri(c.getString(2));

        // With extraInfo set, both loaders run synchronously on the calling thread.
        if (extraInfo) {
            ContactsLoaders.loadEmails(context, contact);
            ContactsLoaders.loadPhoneNumbers(context, contact);
        }

        return contact;
    }

}
