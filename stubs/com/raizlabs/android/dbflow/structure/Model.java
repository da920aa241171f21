// Stand-in for DBFlow 2's Model interface (com.raizlabs.android.dbflow.structure.Model).
package com.raizlabs.android.dbflow.structure;

public interface Model {

    void save();

    void update();

    void delete();
}
