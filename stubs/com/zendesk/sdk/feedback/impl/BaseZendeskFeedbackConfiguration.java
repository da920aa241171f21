// Stand-in for the Zendesk SDK's BaseZendeskFeedbackConfiguration: the contact screen's settings.
package com.zendesk.sdk.feedback.impl;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();
}
