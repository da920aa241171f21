// Stand-in for the Zendesk SDK's SupportActivity (help-center screen): a plain, empty activity.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SupportActivity extends Activity {

    private static final String EXTRA_SECTION_ID = "extra_section_id";

    public static class Builder {

        private final Intent intent = new Intent();

        public Builder listArticles(long sectionId) {
            intent.putExtra(EXTRA_SECTION_ID, sectionId);
            return this;
        }

        public void show(Context context) {
            context.startActivity(intent.setClass(context, SupportActivity.class));
        }
    }
}
