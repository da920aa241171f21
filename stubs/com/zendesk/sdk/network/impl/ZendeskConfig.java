// Stand-in for the Zendesk SDK's ZendeskConfig (help-desk service, not rebuilt): answers init at
// once; the identity and contact settings go unused, as its screens are empty.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.service.ZendeskCallback;

public enum ZendeskConfig {
    INSTANCE;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId,
            ZendeskCallback<String> callback) {
        // Never calls onError, unlike the SDK.
        callback.onSuccess(zendeskUrl);
    }

    public void setIdentity(Identity identity) {
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
    }
}
