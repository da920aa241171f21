/*
 * Lets the user pick one of six avatar pictures and hands the choice back to the screen that
 * opened this one. All six image buttons share one click listener, which maps the clicked view's
 * id to an AvatarType and passes it to returnAvatar. That method puts the enum constant's name
 * into the result intent under "AVATAR_RESULT", reports RESULT_OK and closes the screen.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

public class AvatarsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avatars);

        ImageButton oldManImageButton = (ImageButton) findViewById(R.id.old_man);
        ImageButton oldWomanImageButton = (ImageButton) findViewById(R.id.old_woman);
        ImageButton manImageButton = (ImageButton) findViewById(R.id.man);
    ImageButton womanButton = (ImageButton) findViewById(R.id.woman);
    ImageButton boyButton = (ImageButton) findViewById(R.id.boy);
    ImageButton girlButton = (ImageButton) findViewById(R.id.girl);

        // One listener serves every button and tells them apart by view id, so a new avatar button
        // needs its own id branch here as well as a setOnClickListener call below.
        View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

	// Starts as boy so that a view id matching none of the branches still returns an avatar and
	// never null.
	AvatarType result = AvatarType.boy;
	int id = v.getId();

	if (id == R.id.old_man) {
		result = AvatarType.oldman;
	}
	else if (id == R.id.old_woman) {
		result = AvatarType.oldwoman;
	}
	else if (id == R.id.man) {
		result = AvatarType.man;
	}
	else if (id == R.id.woman) {
		result = AvatarType.woman;
	}
	else if (id == R.id.boy) {
		result = AvatarType.boy;
	}
	else if (id == R.id.girl) {
		result = AvatarType.girl;
        	}

	        returnAvatar(result);
            }
        };

        oldManImageButton.setOnClickListener(avatarClickListener);
        oldWomanImageButton.setOnClickListener(avatarClickListener);
    manImageButton.setOnClickListener(avatarClickListener);
    womanButton.setOnClickListener(avatarClickListener);
    boyButton.setOnClickListener(avatarClickListener);
    girlButton.setOnClickListener(avatarClickListener);
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .enableBackNavigation()
                .setTitleResource(R.string.avatars_toolbar_title)
                .build();
    }

    private void returnAvatar(AvatarType avatar) {
        Intent result = new Intent();
        // The constant's name() is sent rather than the enum itself, so the receiver must turn it
        // back with AvatarType.valueOf; renaming a constant changes the string it gets.
        result.putExtra("AVATAR_RESULT", avatar.name());
        // The result is set before finish() so that it is delivered to the caller when the screen
        // closes.
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
