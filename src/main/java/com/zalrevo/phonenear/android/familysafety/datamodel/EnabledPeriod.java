package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Reference to a WhiteListPeriod by its id.
 */
public class EnabledPeriod {
    /**
     * Only the id is held; the WhiteListPeriod it names is looked up elsewhere.
     */
    private long id;

    public EnabledPeriod(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
