package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Account owner as sent inside AccountInfo. Dates are strings in the DateUtils2 format.
 */
public class User {
    private long id;
    private String userName;
    private String displayName;
    private String email;
    private String registrationDate;
    private String accountStatusChangeDate;
    private boolean accountPendingCancelation;
    /**
     * This may be null when the reply has no plan; nothing here puts in a default plan.
     */
    private PricePlan pricePlanCurrent;
    private boolean pricePlanTrialEnabled;
    /**
     * This is a plain string, not an enum, so callers compare it as text and an unknown mode still
     * reads back.
     */
    private String pricePlanTrialMode;
    private String pricePlanTrialEndDate;
    private boolean pricePlanDowngradePending;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getAccountStatusChangeDate() {
        return accountStatusChangeDate;
    }

    public boolean isAccountPendingCancelation() {
        return accountPendingCancelation;
    }

    public PricePlan getPricePlanCurrent() {
        return pricePlanCurrent;
    }

    public boolean isPricePlanTrialEnabled() {
        return pricePlanTrialEnabled;
    }

    /**
     * "OPT_IN" when the trial has to be chosen by the user.
     */
    public String getPricePlanTrialMode() {
        return pricePlanTrialMode;
    }

    public String getPricePlanTrialEndDate() {
        return pricePlanTrialEndDate;
    }

    public boolean isPricePlanDowngradePending() {
        return pricePlanDowngradePending;
    }
}
