/*
 * Shows the whitelisted contacts as swipeable rows with a name and number, and reports taps and
 * long presses to a listener. The adapter keeps its own list, which setContacts replaces as a
 * whole. Rows use a single layout and view type. The listeners map a row back to its contact
 * through the row's current adapter position.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;

import java.util.ArrayList;
import java.util.List;

public class WhiteListContactAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Owned by the adapter; it starts empty and its contents change only through setContacts.
     */
    private List<WhiteListContact> contacts;

    private ContactListener listener;

    public WhiteListContactAdapter(Context context) {
        this.context = context;
        this.contacts = new ArrayList<>();
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen. A full refresh
     * follows, since no per-item changes are computed.
     */
    public void setContacts(List<WhiteListContact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);

        notifyDataSetChanged();
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createContactViewHolder, so the cast matches.
        bindContactViewHolder((ContactViewHolder) holder, position);
    }

    /**
     * viewType is ignored because there is only one kind of row.
     */
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_parental_controls_whitelist_contact, parent, false);


        return new ContactViewHolder(v);
    }

    public void bindContactViewHolder(ContactViewHolder holder, int position) {
        WhiteListContact contact = contacts.get(position);

        holder.nameTextView.setText(contact.getName());
        holder.numberTextView.setText(contact.getPhoneNumber());

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        // Each contact's own id is used as its row id, so ids should be unique across the list.
        return contacts.get(position).getId();
    }

    public WhiteListContact getContact(int position) {
        return contacts.get(position);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        public TextView nameTextView;
        public TextView numberTextView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            nameTextView = (TextView) itemView.findViewById(R.id.cell_parental_controls_white_list_contact_name_text_view);
            numberTextView = (TextView) itemView.findViewById(R.id.cell_parental_controls_white_list_contact_number_text_view);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.cell_parental_controls_white_list_contact_swipe);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // Long presses are handled on the surface view and return true to consume the event,
            // so no click follows them.
            swipeLayout.getSurfaceView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onContactLongClicked(getContact(getAdapterPosition()));
                    }
                    return true;
                }
            });

            // Taps are handled on the whole swipe layout. Both handlers drop the event when no
            // listener is set or the row has no adapter position, for example during removal.
            swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onContactClicked(getContact(getAdapterPosition()));
                    }
                }
            });

        }

    }

    /**
     * The contact passed to each callback is looked up from the adapter's list at the moment of
     * the event.
     */
    public interface ContactListener {
        void onContactClicked(WhiteListContact contact);

        void onContactLongClicked(WhiteListContact contact);
    }

}
