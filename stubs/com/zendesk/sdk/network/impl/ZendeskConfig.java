// Stand-in for the Zendesk SDK's ZendeskConfig (help-desk service, not rebuilt): keeps what it is
// given and answers init at once.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.service.ZendeskCallback;

public enum ZendeskConfig {
    INSTANCE;

    private String zendeskUrl;

    private Identity identity;

    private BaseZendeskFeedbackConfiguration contactConfiguration;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId,
            ZendeskCallback<String> callback) {
        this.zendeskUrl = zendeskUrl;
        callback.onSuccess(zendeskUrl);
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
        this.contactConfiguration = contactConfiguration;
    }
}
