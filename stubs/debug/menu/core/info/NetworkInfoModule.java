// Stand-in for debug.menu.core.info.NetworkInfoModule: the debug menu's network information section.
package debug.menu.core.info;

import android.content.Context;

import debug.menu.core.module.MenuModule;

public class NetworkInfoModule implements MenuModule {

    public NetworkInfoModule(Context context) {
    }
}
