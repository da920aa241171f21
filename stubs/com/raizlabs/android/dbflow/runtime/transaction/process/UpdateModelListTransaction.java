// Stand-in for DBFlow 2's UpdateModelListTransaction: updates each model of its ProcessModelInfo.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.structure.Model;

public class UpdateModelListTransaction<T extends Model> extends BaseTransaction {

    private final ProcessModelInfo<T> processModelInfo;

    public UpdateModelListTransaction(ProcessModelInfo<T> processModelInfo) {
        this.processModelInfo = processModelInfo;
    }

    @Override
    public void onExecute() {
        for (T model : processModelInfo.models) {
            model.update();
        }
    }
}
