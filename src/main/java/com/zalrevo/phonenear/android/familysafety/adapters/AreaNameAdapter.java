package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AreaNameAdapter extends ArrayRecyclerAdapter<String, AreaNameAdapter.AreaNameViewHolder> {

    private LayoutInflater inflater;
    private AreaNameListener listener;
    private List<String> names;

    /**
     * The three example names form the full suggestion set; filter always narrows from this list
     * and never from what is currently shown.
     */
    public AreaNameAdapter(Context context) {
        super();
        setHasStableIds(true);

        names = new ArrayList<>();
        names.add(context.getString(R.string.area_management_area_name_example1));
        names.add(context.getString(R.string.area_management_area_name_example2));
        names.add(context.getString(R.string.area_management_area_name_example3));

        addAll(names);
    }

    public void setListener(AreaNameListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or null query restores all names. Otherwise each name and the query are lowercased
     * with the default locale and a name is kept if it contains the query, so "ho" and "Ho" both
     * match "Home".
     */
    public void filter(final String partialName) {
        if (TextUtils.isEmpty(partialName)) {
            replaceNames(names);
        } else {
            Observable
                    .from(names)
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            String nameClean = s.toLowerCase(Locale.getDefault());
                            return nameClean.contains(partialName.toLowerCase(Locale.getDefault()));
                        }
                    })
                    .toList()
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> strings) {
                            replaceNames(strings);
                        }
                    });
        }
    }

    /**
     * Notifications are off during clear and addAll so that one full refresh is sent instead of a
     * reset followed by a range insert.
     */
    private void replaceNames(List<String> names) {
        setNotifyEnabled(false);
        clear();
        // A null list leaves the adapter empty.
        if (names != null) {
            addAll(names);
        }
        setNotifyEnabled(true);
        notifyDataSetChanged();
    }

    @Override
    public AreaNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.cell_area_name_suggestion, parent, false);
        return new AreaNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaNameViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class AreaNameViewHolder extends RecyclerView.ViewHolder {

        ImageView endImage;
        TextView nameText;

        public AreaNameViewHolder(final View itemView) {
            super(itemView);

            endImage = (ImageView) itemView.findViewById(R.id.cell_area_name_icon_end_image_view);
            nameText = (TextView) itemView.findViewById(R.id.cell_area_name_text_view);

            itemView.findViewById(R.id.cell_area_name_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNameClick(nameText.getText().toString());
                    }
                }
            });

            endImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEndImageClick(nameText.getText().toString());
                    }
                }
            });
        }

        void bind(String name) {
            nameText.setText(name);
        }
    }

    public interface AreaNameListener {

        void onNameClick(String name);
        void onEndImageClick(String name);
    }
}
