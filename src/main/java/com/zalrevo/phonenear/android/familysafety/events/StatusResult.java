/*
 * Carries the result of one status check as a final pair: which check ran and whether it passed.
 * Each CheckType holds a fixed integer weight that getPriority returns, so callers can rank
 * failing checks by that number.
 */
package com.zalrevo.phonenear.android.familysafety.events;

public class StatusResult
{

    public enum CheckType
    {
        RUNNING(100),
        NETWORK(100),
        MOBILE_DATA(200),
        WIFI(300),
        LOCATION_SERVICES(400),
        PLAY_SERVICES(500),
        ADMIN_PERMISSIONS(600),
        UPDATE(1000);

        /**
         * RUNNING and NETWORK share weight 100, so getPriority alone cannot order those two
         * against each other.
         */
        private final int weight;

        CheckType(int weight)
        {
            this.weight = weight;
        }

        public int getPriority()
        {
            return weight;
        }
    }

    public enum CheckOutcome
    {
        OK,
        NOK
    }

    public final CheckType checkType;
    public final CheckOutcome outcome;

    public StatusResult(CheckType checkType, CheckOutcome outcome)
    {
        this.checkType = checkType;
        this.outcome = outcome;
    }
}
