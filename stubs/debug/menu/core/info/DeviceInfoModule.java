// Stand-in for debug.menu.core.info.DeviceInfoModule: the debug menu's device information section.
package debug.menu.core.info;

import android.content.Context;

import debug.menu.core.module.MenuModule;

public class DeviceInfoModule implements MenuModule {

    public DeviceInfoModule(Context context) {
    }
}
