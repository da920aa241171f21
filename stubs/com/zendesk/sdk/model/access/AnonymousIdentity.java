// Stand-in for the Zendesk SDK's AnonymousIdentity: a user known by e-mail and name, which no
// rebuilt Zendesk screen reads.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    public static class Builder {

        public Builder withEmailIdentifier(String email) {
            return this;
        }

        public Builder withNameIdentifier(String name) {
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
