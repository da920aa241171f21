/*
 * Holds a section header row in a RecyclerView list and shows the title text it is given.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;

public class FamilyHistoryViewHolder extends RecyclerView.ViewHolder {

    private TextView sectionText;
    
    public FamilyHistoryViewHolder(final View itemView) {
        super(itemView);
        
        sectionText = (TextView) itemView.findViewById(R.id.family_history_section_text_view);
    }

    public void setSectionTitle(String title) {
        sectionText.setText(title);
    }

}
