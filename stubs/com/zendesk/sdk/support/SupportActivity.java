// Stand-in for the Zendesk SDK's SupportActivity (help-center screen): a plain, empty activity, so
// the section to list is not passed on.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SupportActivity extends Activity {

    public static class Builder {

        public Builder listArticles(long sectionId) {
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
