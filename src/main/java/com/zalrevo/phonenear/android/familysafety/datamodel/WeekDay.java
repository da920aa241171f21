/*
 * Names the seven weekdays and matches them against text without regard to case, so "Monday" or
 * "MONDAY" both map to monday.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

public enum WeekDay {
	monday,tuesday,wednesday,thursday,friday,saturday,sunday;
	
	public static WeekDay fromString(String day){
        if(day != null){
	        for(WeekDay k : values()){
	            if(day.equalsIgnoreCase(k.name())){
	                return k;
	            }
	        }
        }
        
        // Null input or text that matches no constant returns null instead of throwing, unlike
        // valueOf.
        return null;
	}
	
	public static boolean equals(WeekDay left, String right) {
		if (left == null || right == null) {
			return false;
		}
		
		return right.equalsIgnoreCase(left.name());
	}
	
	public static boolean contains(WeekDay left, List<String> right) {
		if (left == null || right == null) {
			return false;
		}
		
		String day = left.name();
		// List elements must not be null, because equalsIgnoreCase is called on each item.
		for (String item : right) {
			if (item.equalsIgnoreCase(day)) {
				return true;
			}
		}
		
		return false;
	}
}
