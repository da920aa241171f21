// Stand-in for the Zendesk SDK's ContactZendeskActivity (contact screen): a plain, empty activity.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;

public class ContactZendeskActivity extends Activity {
}
