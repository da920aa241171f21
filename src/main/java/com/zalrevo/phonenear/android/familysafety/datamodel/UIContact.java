package com.zalrevo.phonenear.android.familysafety.datamodel;

import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * An address book contact as the contact screens show it: its numbers and e-mails, loaded later
 * by ContactsLoaders, and the number and e-mail picked for it. Travels between screens through
 * Parcels.wrap.
 */
@Parcel
public class UIContact {
    /**
     * The fields are not private so the code generated by Parceler can read and write them
     * directly.
     */
    String contactId;
    String displayName;
    String photoUri;
    /**
     * Both lists start empty, so getFirstNumber and getFirstEmail work before ContactsLoaders
     * fills them. setNumbers and setEmails must not be given null, or those getters throw.
     */
    List<String> numbers = new ArrayList<>();
    List<String> emails = new ArrayList<>();
    String selectedNumber;
    String selectedEmail;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    /**
     * Null when the contact has no number.
     */
    public String getFirstNumber() {
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    /**
     * Null when the contact has no e-mail.
     */
    public String getFirstEmail() {
        return emails.isEmpty() ? null : emails.get(0);
    }

    public String getSelectedNumber() {
        return selectedNumber;
    }

    public void setSelectedNumber(String selectedNumber) {
        this.selectedNumber = selectedNumber;
    }

    public String getSelectedEmail() {
        return selectedEmail;
    }

    public void setSelectedEmail(String selectedEmail) {
        this.selectedEmail = selectedEmail;
    }
}
