// Stand-in for debug.menu.core.info.BuildInfoModule: the debug menu's build information section.
package debug.menu.core.info;

import android.content.Context;

import debug.menu.core.module.MenuModule;

public class BuildInfoModule implements MenuModule {

    public BuildInfoModule(Context context) {
    }
}
