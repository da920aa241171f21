/*
 * Describes one invitation for a contact: a random id, name, phone number and region, email,
 * avatar, optional photo URI, platform origin and telephony flag. The constructor and most setters
 * are private, so instances come from the nested Builder. The Builder seeds defaults, lets callers
 * overwrite them through with(UIContact) or single-field methods, and build hands back the object.
 * Equality depends on the id alone.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrevo.phonenear.android.familysafety.ui2.PhoneNumberWidget;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

import java.util.UUID;

public class InvitationRequest
{
    private String id;
    private String name;
    private String phoneNumber;
    private String phoneNumberRegionCode;
    private String avatar;
    /**
     * Marked transient, so Java serialization and serializers that honour the modifier leave it
     * out. with() also sets the avatar to custom whenever a photo exists.
     */
    private transient Uri photoUri;

    private String platformOrigin;
    private boolean hasTelephony;
    private String email;

    private InvitationRequest()
    {
        // Invisible ctor
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPlatformOrigin()
    {
        return platformOrigin;
    }

    private void setPlatformOrigin(String platformOrigin)
    {
        this.platformOrigin = platformOrigin;
    }

    public String getName()
    {
        return name;
    }

    private void setName(String name)
    {
        this.name = name;
    }

    public String getPhoneNumberRegionCode()
    {
        return phoneNumberRegionCode;
    }

    private void setPhoneNumberRegionCode(String regionCode)
    {
        this.phoneNumberRegionCode = regionCode;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    private void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail()
    {
        return email;
    }

    private void setEmail(String email)
    {
        this.email = email;
    }

    public String getAvatar()
    {
        return avatar;
    }

    private void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public boolean hasTelephony()
    {
        return hasTelephony;
    }

    public void setHasTelephony(boolean hasTelephony)
    {
        this.hasTelephony = hasTelephony;
    }

    public Uri getPhotoUri()
    {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri)
    {
        this.photoUri = photoUri;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Two requests are equal when their ids match under TextUtils.equals, so two null ids also
     * count as equal. A null argument or any other type gives false, and the same reference gives
     * true.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object != null)
        {
            if (object == this)
            {
                result = true;
            }
            else if (object instanceof InvitationRequest)
            {
                InvitationRequest contact = (InvitationRequest) object;
                result = TextUtils.equals(this.id, contact.id);
            }
        }
        return result;
    }

    /**
     * Wraps a single request that every call mutates in place.
     */
    public static class Builder
    {
        private final InvitationRequest invitationRequest;
        private final Context context;

        /**
         * Seeds a fresh random UUID id, Android as platform origin, telephony from PhoneUtils and
         * the boy avatar. A request built with no further calls still carries these values.
         */
        public Builder(Context context)
        {
            this.context = context;
            this.invitationRequest = new InvitationRequest();
            this.invitationRequest.setId(UUID.randomUUID().toString());
            this.invitationRequest.setPlatformOrigin(DevicePlatform.Android.name());
            this.invitationRequest.setHasTelephony(PhoneUtils.hasLine1Number(context));
            this.invitationRequest.setAvatar(AvatarType.boy.name());
        }

        /**
         * Copies the name, selected number, selected email and photo from a contact, overwriting
         * earlier values for name and email even when the contact's values are null.
         */
        public Builder with(UIContact contact)
        {
            this.invitationRequest.setName(contact.getDisplayName());
            String selectedNumber = contact.getSelectedNumber();
            if (selectedNumber != null)
            {
                PhoneNumber number = PhoneNumber.parse(selectedNumber);
                // The first parse uses the raw string alone. If it returns null, a second parse
                // uses the country from the device locale, so a number without a country prefix
                // can still resolve.
                if (number == null)
                {
                    number = PhoneNumber.parse(PhoneNumberWidget.getLocaleCountry(this.context), selectedNumber);
                }
                // If both parses return null, the phone number and region code keep their previous
                // values, which are null on a fresh builder.
                if (number != null)
                {
                    this.invitationRequest.setPhoneNumberRegionCode(number.getRegionCode());
                    this.invitationRequest.setPhoneNumber(number.getNationalNumber());
                }
            }
            this.invitationRequest.setEmail(contact.getSelectedEmail());
            // The avatar switches to custom only when a photo exists. Without a photo, the avatar
            // set earlier (boy by default) stays.
            if (contact.getPhotoUri() != null)
            {
                this.invitationRequest.setAvatar(AvatarType.custom.name());
                this.invitationRequest.setPhotoUri(Uri.parse(contact.getPhotoUri()));
            }
            return this;
        }

        public Builder name(String name)
        {
            this.invitationRequest.setName(name);
            return this;
        }

        /**
         * A null type is ignored and the current avatar stays.
         */
        public Builder avatar(AvatarType avatarType)
        {
            if (avatarType != null)
            {
                this.invitationRequest.setAvatar(avatarType.name());
            }
            return this;
        }

        /**
         * Stores the text as given, with no parsing and no region code; set the region separately
         * with phoneNumberRegionCode.
         */
        public Builder phoneNumber(String number)
        {
            this.invitationRequest.setPhoneNumber(number);
            return this;
        }

        public Builder phoneNumberRegionCode(String regionCode)
        {
            this.invitationRequest.setPhoneNumberRegionCode(regionCode);
            return this;
        }

        /**
         * Unlike with(), this does not change the avatar to custom.
         */
        public Builder photoUri(Uri photoUri)
        {
            this.invitationRequest.setPhotoUri(photoUri);
            return this;
        }

        public Builder email(String address)
        {
            this.invitationRequest.setEmail(address);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Further builder calls after build still
         * change the returned request.
         */
        public InvitationRequest build()
        {
            return this.invitationRequest;
        }
    }
}
