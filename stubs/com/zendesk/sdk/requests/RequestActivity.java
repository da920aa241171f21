// Stand-in for the Zendesk SDK's RequestActivity (requests screen): a plain, empty activity.
package com.zendesk.sdk.requests;

import android.app.Activity;

public class RequestActivity extends Activity {
}
