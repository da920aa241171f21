/*
 * Holds a contact allow-list made of an on/off flag, a revision number and the contacts, and can
 * extract their phone numbers.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WhiteListContacts {
	private boolean enabled;
	private long revision;
	private List<WhiteListContact> contacts;

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public long getRevision() {
		return revision;
	}
	
	public void setRevision(long revision) {
		this.revision = revision;
	}
	
	public List<WhiteListContact> getContacts() {
		return contacts;
	}
	
	public void setContacts(List<WhiteListContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Builds a new list on each call and skips contacts whose number is null or empty; a null
	 * contacts list gives an empty list. For example, numbers "123", "" and null give ["123"].
	 */
	public List<String> getNumbers() {

            List<String> numbers = new ArrayList<String>();

            if (contacts != null) {
                for (WhiteListContact contact : contacts) {
                    if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                        numbers.add(contact.getPhoneNumber());
                    }
                }
            }

            return numbers;
    }
}
