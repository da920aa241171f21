// Stand-in for DBFlow 2's BaseTransaction: the work a TransactionManager runs.
package com.raizlabs.android.dbflow.runtime.transaction;

public abstract class BaseTransaction {

    public abstract void onExecute();
}
