// Stand-in for the Zendesk SDK's AnonymousIdentity: a user known by e-mail and name.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private String email;

    private String name;

    public static class Builder {

        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withEmailIdentifier(String email) {
            identity.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            identity.name = name;
            return this;
        }

        public Identity build() {
            return identity;
        }
    }
}
