// Stand-in for DBFlow 2's DeleteModelListTransaction: deletes each model of its ProcessModelInfo.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.structure.Model;

public class DeleteModelListTransaction<T extends Model> extends BaseTransaction {

    private final ProcessModelInfo<T> processModelInfo;

    public DeleteModelListTransaction(ProcessModelInfo<T> processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    @Override
    public void onExecute() {
        for (T model : processModelInfo.models) {
            model.delete();
        }
    }
}
