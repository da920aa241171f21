// Stand-in for DBFlow 2's TransactionManager. Transactions run at once on the calling thread,
// not on DBFlow's background queue.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

public class TransactionManager {

    private static final TransactionManager INSTANCE = new TransactionManager();

    public static TransactionManager getInstance() {
        return INSTANCE;
    }

    public void addTransaction(BaseTransaction transaction) {
        transaction.onExecute();
    }
}
