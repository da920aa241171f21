// Stand-in for DBFlow 2's SaveModelTransaction: saves each model of its ProcessModelInfo.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.structure.Model;

public class SaveModelTransaction<T extends Model> extends BaseTransaction {

    private final ProcessModelInfo<T> processModelInfo;

    public SaveModelTransaction(ProcessModelInfo<T> processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    @Override
    public void onExecute() {
        for (T model : processModelInfo.models) {
            model.save();
        }
    }
}
