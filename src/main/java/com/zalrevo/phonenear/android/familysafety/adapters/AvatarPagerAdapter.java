package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.ui2.AvatarPicker;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AvatarPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnAvatarClickListener {
        void onAvatarClick(int position);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final AvatarPicker avatarPicker;
    private final SparseArray<AvatarCarouselItem> itemHolders;

    private final List<AvatarType> avatarTypes;

    private OnAvatarClickListener listener;

    public AvatarPagerAdapter(Context context, AvatarPicker avatarPicker) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.avatarPicker = avatarPicker;
        this.itemHolders = new SparseArray<>();

        this.avatarTypes = new ArrayList<>();
        avatarTypes.add(AvatarType.boy);
        avatarTypes.add(AvatarType.man);
        avatarTypes.add(AvatarType.custom);
        avatarTypes.add(AvatarType.girl);
        avatarTypes.add(AvatarType.woman);
        avatarTypes.add(AvatarType.oldwoman);
        avatarTypes.add(AvatarType.oldman);
    }

    public void setListener(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public AvatarType getAvatarType(int position) {
        return avatarTypes.get(wrapPosition(position));
    }

    public AvatarCarouselItem getItemHolder(int position) {
        return itemHolders.get(position);
    }

    /**
     * Maps the large virtual page index onto the seven avatar types. For example, 7 gives boy and
     * 9 gives custom.
     */
    private int wrapPosition(int position) {
        return position % avatarTypes.size();
    }

    @Override
    public int getCount() {
        // The large count lets the carousel scroll a long way in either direction; every page maps
        // back to one of the seven avatar types.
        return 10000;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every live page, and with it its
        // holder.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.view_avatar_carousel, container, false);
        final AvatarType type = getAvatarType(position);

        container.addView(view);

        // A click listener is set only on custom avatars.
        if (AvatarType.custom.equals(type)) { // need image click only for custom avatars
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAvatarClick(position);
                    }
                }
            });
        }
        // Holders are keyed by the virtual position, not the wrapped one, so they line up with the
        // positions onPageScrolled receives.
        itemHolders.put(position, new AvatarCarouselItem(view, type, avatarPicker.getPhotoUriIfAllowed(true)));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The holder is dropped together with its view, so getItemHolder returns null for pages
        // that are not currently instantiated.
        itemHolders.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        AvatarCarouselItem selected = getItemHolder(position);
        AvatarCarouselItem deselected = getItemHolder(position + 1);

        // Past the halfway point the next page takes over as selected. The avatar type is pushed
        // only on an actual change of selection, not on every scroll frame.
        if (positionOffset >= 0.5) {
            if (selected != null && selected.isSelected()) {
                selected.deselect();
            }
            if (deselected != null && !deselected.isSelected()) {
                deselected.select();
                if (avatarPicker != null) {
                    avatarPicker.setAvatarType(getAvatarType(position + 1));
                }
            }
        } else {
            if (selected != null && !selected.isSelected()) {
                selected.select();
                if (avatarPicker != null) {
                    avatarPicker.setAvatarType(getAvatarType(position));
                }
            }
            if (deselected != null && deselected.isSelected()) {
                deselected.deselect();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class AvatarCarouselItem {

        private final Uri imageUri;
        private final AvatarType type;
        private final ImageView image;
        private final TextView title;

        private boolean selected;

        public AvatarCarouselItem(View view, AvatarType type, Uri imageUri) {
            this.imageUri = imageUri;
            this.type = type;
            this.image = (ImageView) view.findViewById(R.id.avatar_carousel_image_view);
            this.title = (TextView) view.findViewById(R.id.avatar_carousel_title_text_view);
            applyState(false);
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * select and deselect are no-ops when the item is already in the target state.
         */
        public void select() {
            if (!selected) {
                applyState(true);
            }
        }

        public void deselect() {
            if (selected) {
                applyState(false);
            }
        }

        private void applyState(boolean selected) {
            // If the type or either view is missing, nothing changes and the selected flag stays
            // as it was.
            if (type == null || image == null || title == null) {
                return;
            }

            this.selected = selected;

            if (type == AvatarType.custom) {
                if (imageUri != null) {
                    // The URI is cleared first so that setting the same URI again reloads the
                    // image.
                    image.setImageURI(null);
                    image.setImageURI(imageUri);
                    title.setVisibility(View.GONE);
                } else {
                    image.setImageResource(R.drawable.default_avatar_normal);
                    title.setVisibility(View.VISIBLE);
                }
            } else {
                image.setImageResource(DeviceViewUtils.getAvatarIcon(type, selected));
                image.setOnClickListener(null);
                title.setVisibility(View.GONE);
            }
        }

    }
}
