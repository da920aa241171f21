/*
 * Lets the user give an image view an avatar, either a built-in avatar type or a cropped gallery
 * photo, and keeps the choice in avatarType and photoUri. Tapping the bound view opens a two-item
 * dialog. The photo path runs a gallery pick, then a crop into a cache file. The other path starts
 * an avatars screen with request code 3. The host must forward its onActivityResult calls here,
 * since every result arrives through that method. Each accepted change notifies listeners and then
 * redraws the view, and saveState and restoreState carry both fields across recreation.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.AvatarsActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

public class AvatarPicker {

    protected Context context;
    /**
     * activity is set only by the Activity constructor, and every launch method checks it first,
     * falling back to the fragment otherwise.
     */
    protected Activity activity;
    protected Fragment fragment;
    protected ImageView imageView;
    /**
     * Created on the first addListener, so it stays null while nobody listens; removeListener and
     * notifyListeners both check for that.
     */
    protected List<ChangeListener> listeners;

    protected AvatarType avatarType;
    protected Uri photoUri;


    public AvatarPicker(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public AvatarPicker(Activity context) {
        this.context = context;
        this.activity = context;
    }


    public void bindImageView(ImageView imageView) {
        this.imageView = imageView;
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourceDialog();
            }
        });
    }

    public void addListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public AvatarType getAvatarType() {
        return avatarType;
    }


    /**
     * If the type is already custom, setAvatarType returns early, so the new uri is stored but
     * listeners are not told and the view is not redrawn.
     */
    public void setPhoto(Uri photoUri) {
        Logger.debug("setPhoto: %s", photoUri);
        this.photoUri = photoUri;
        setAvatarType(AvatarType.custom);
    }

    public void setAvatarType(AvatarType type) {
        // Null and unchanged types stop here, so repeating a selection triggers neither
        // notifyListeners nor refresh.
        if (type == null || type.equals(avatarType)) {
            Logger.debug("setAvatar: %s - ignored - same avatar as defined", type);
            return;
        }

        Logger.debug("setAvatar: %s", type);
        avatarType = type;

        notifyListeners();
        refresh();
    }


    /**
     * Clears both fields without notifying or redrawing, so the image view keeps what it last
     * showed.
     */
    public void reset() {
        Logger.debug("reset");
        avatarType = null;
        photoUri = null;
    }

    public void restoreState(Bundle bundle) {
        Logger.debug("restore");
        if (bundle != null) {
            AvatarType type = AvatarType.fromString(bundle.getString("AVATAR"));
            Uri uri = bundle.getParcelable("PHOTO");
            // The uri is stored before setAvatarType so that the refresh it triggers already draws
            // the restored photo.
            photoUri = uri;

            setAvatarType(type);
        }
    }

    public void saveState(Bundle bundle) {
        Logger.debug("save");
        if (bundle != null) {
            if (avatarType != null) {
                bundle.putString("AVATAR", avatarType.name());
            }
            if (photoUri != null) {
                bundle.putParcelable("PHOTO", photoUri);
            }
        }
    }

    public void refresh() {
        Logger.debug("refresh: %s", avatarType);

        if (avatarType != null) {
            if (avatarType == AvatarType.custom) {
                if (imageView != null) {
                    // ImageView skips reloading a uri it already holds, and every crop writes to
                    // the same cache file, so clearing first forces the new image to load.
                    imageView.setImageURI(null);
                    imageView.setImageURI(photoUri);
                }
            }
            else {
                if (imageView != null) {
                    imageView.setImageResource(DeviceViewUtils.getAvatarIcon(avatarType, true));
                }
            }
        }
    }


    public Uri getPhotoUri() {
        return getPhotoUriIfAllowed(false);
    }

    /**
     * Example: after a crop the user switches to a built-in avatar; photoUri still holds the crop,
     * but with isPremium false this returns null because the type is no longer custom.
     */
    public Uri getPhotoUriIfAllowed(boolean isPremium) {
        return isPremium || AvatarType.custom.equals(avatarType) ? photoUri : null;
    }


    // select avatar

    private void showSourceDialog() {
        CharSequence[] items = new CharSequence[]{context.getString(R.string.select_from_gallery), context.getString(R.string.pick_avatar)};
        new MaterialDialog.Builder(context).items(items).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Indexes follow the items array: 0 is the gallery entry, 1 the built-in avatar
                // list.
                if (which == 0) {
                    pickPhoto();
                }
                if (which == 1) {
                    pickAvatar();
                }
            }
        }).show();
    }

    /**
     * Any other request code, or a result other than RESULT_OK such as a cancelled pick, falls
     * through and leaves the current choice unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode);

        // select photo
        if (requestCode == PhotoPicker.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            cropPhoto(data);
            return;
        }
        // crop selected photo
        if (requestCode == PhotoPicker.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri outputUri = PhotoPicker.getOutputUri(data);
            this.photoUri = outputUri;
            // When the type is already custom, setAvatarType returns early, so the new crop is
            // redrawn and reported to listeners here.
            if (AvatarType.custom.equals(avatarType)) {
                notifyListeners();
                refresh();
            }
            setAvatarType(AvatarType.custom);
            return;
        }
        // select avatar from list
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Code 3 matches pickAvatar; the chosen name arrives in the AVATAR_RESULT extra and
            // becomes a type.
            String avatarName = data.getStringExtra("AVATAR_RESULT");
            setAvatarType(AvatarType.fromString(avatarName));
            return;
        }
    }

    public void pickPhoto() {
        Logger.debug("pickPhoto");
        if (activity != null) {
            PhotoPicker.startGalleryPick(activity);
        } else {
            PhotoPicker.startGalleryPick(context, fragment);
        }
    }

    public void cropPhoto(Intent data) {
        Logger.debug("cropPhoto");
        Uri sourceUri = data.getData();
        // Every crop targets the same file in the cache directory, replacing the previous one, and
        // is limited to 600 by 600.
        Uri destinationUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));

        if (activity != null) {
            PhotoPicker.createCrop(sourceUri, destinationUri).withMaxSize(600, 600).withDefaultOptions().start(activity);
        } else {
            PhotoPicker.createCrop(sourceUri, destinationUri).withMaxSize(600, 600).withDefaultOptions().start(context, fragment);
        }
    }

    public void pickAvatar() {
        Logger.debug("pickAvatar");
        if (activity != null) {
            Intent intent = new Intent(context, AvatarsActivity.class);
            activity.startActivityForResult(intent, 3);
        } else {
            Intent intent = new Intent(context, AvatarsActivity.class);
            fragment.startActivityForResult(intent, 3);
        }
    }


    /**
     * Listeners run in the order they were added and before refresh, and already see the new type
     * through getAvatarType.
     */
    protected void notifyListeners() {
        Logger.debug("notifyListeners");

        if (listeners != null) {
            for (ChangeListener listener : listeners) {
                listener.onChanged();
            }
        }
    }


    public interface ChangeListener {

        void onChanged();
    }
}
