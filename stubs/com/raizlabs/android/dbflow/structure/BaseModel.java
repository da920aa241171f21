// Stand-in for DBFlow 2's BaseModel: saves, updates and deletes its row through the model's adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

@SuppressWarnings("unchecked")
public abstract class BaseModel implements Model {

    @Override
    public void save() {
        adapter().save(this);
    }

    @Override
    public void update() {
        adapter().update(this);
    }

    @Override
    public void delete() {
        adapter().delete(this);
    }

    private ModelAdapter<Model> adapter() {
        return (ModelAdapter<Model>) (ModelAdapter<?>) FlowManager.getModelAdapter(getClass());
    }
}
