package com.zalrevo.phonenear.android.familysafety.network.error;

/**
 * Category of a failed request or of a forced logout; travels as a Serializable extra to the
 * welcome screen.
 */
public enum ErrorType {
    /**
     * Constants travel as Serializable extras, so renaming one breaks readers of extras written
     * under the old name.
     */
    NO_CONNECTION,
    AUTH_ERROR,
    FORBIDDEN,
    SUBSCRIPTION_PAYMENT_REQUIRED,
    SUBSCRIPTION_FEATURE_NOT_ALLOWED,
    FORCE_LOGOUT,
    GCM_ERROR,
    UNKNOWN_ERROR
}
