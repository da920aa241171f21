package com.zalrevo.phonenear.android.familysafety.adapters;

import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.location.AddressFormatter;

public class AddressSuggestionAdapter extends ArrayRecyclerAdapter<Address, AddressSuggestionAdapter.AddressViewHolder> {

    private LayoutInflater inflater;
    private OnAddressClickListener listener;

    /**
     * Stable ids are enabled, but the id is only the position, so an item's id changes whenever
     * the list contents shift.
     */
    public AddressSuggestionAdapter() {
        super();
        setHasStableIds(true);
    }

    public void setListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    @Override

    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View v = inflater.inflate(R.layout.cell_address_suggestion, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageView endImageView;
        TextView addressText;
        TextView addressDetailText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            endImageView = (ImageView) itemView.findViewById(R.id.cell_address_suggestion_icon_end_image_view);
            addressText = (TextView) itemView.findViewById(R.id.cell_address_suggestion_address_text_view);
            addressDetailText = (TextView) itemView.findViewById(R.id.cell_address_suggestion_address_detail_text_view);

            itemView.findViewById(R.id.cell_address_suggestion_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // getAdapterPosition can be NO_POSITION (-1) while a layout is pending,
                        // so such a click is ignored.
                        listener.onAddressClick(getItem(position), addressText.getText().toString());
                    }
                }
            });
            endImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEndImageClick(addressText.getText().toString());
                    }
                }
            });
        }

        /**
         * The main line comes from formatAddress and the detail line only from the country.
         */
        void bind(Address address) {
            String mainAddress = AddressFormatter.formatAddress(address);
            String country = AddressFormatter.getCountry(address);

            // Null parts show the empty string resource rather than text left behind by a recycled
            // holder.
            if (mainAddress != null) {
                addressText.setText(mainAddress);
            } else {
                addressText.setText(R.string.empty);
            }

            if (country != null) {
                addressDetailText.setText(country);
            } else {
                addressDetailText.setText(R.string.empty);
            }
        }
    }

    public interface OnAddressClickListener {

        void onAddressClick(Address address, String mainAddress);

        void onEndImageClick(String mainAddress);
    }
}
