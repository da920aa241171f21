/*
 * Shows a list of Country items, each row holding an icon, a name and a code, and reuses inflated
 * rows through a holder kept in the view's tag.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.Country;

import java.util.List;

public class CountryListAdapter extends ArrayAdapter<Country> {

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    private static class CountryViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView codeView;
    }

    private LayoutInflater inflater;

    public CountryListAdapter(Context context, List<Country> countryList) {
        // Resource id 0 is passed because getView inflates cell_country itself and never uses the
        // base class's layout.
        super(context, 0, countryList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.cell_country, parent, false);

            viewHolder = new CountryViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.cell_country_image_view);
            viewHolder.nameView = (TextView) view.findViewById(R.id.cell_country_name_text_view);
            viewHolder.codeView = (TextView) view.findViewById(R.id.cell_country_code_text_view);

            view.setTag(viewHolder);
        } else {
            // Recycled rows were all inflated by this method, so their tag is always a
            // CountryViewHolder.
            viewHolder = (CountryViewHolder) view.getTag();
        }

        Country country = this.getItem(position);
        viewHolder.nameView.setText(country.getCountryName());
        viewHolder.codeView.setText(country.getCountryCode());
        // The icon drawable is resolved from the Country with the adapter's context on every bind.
        viewHolder.icon.setImageDrawable(country.getDrawable(this.getContext()));

        return view;
    }
}
