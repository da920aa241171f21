// Stand-in for the debug drawer debug.menu.core.DebugMenu: a menu that shows nothing, so the
// modules it is built with are not kept.
package debug.menu.core;

import android.app.Activity;

import debug.menu.core.module.MenuModule;

public class DebugMenu {

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder modules(MenuModule... modules) {
            return this;
        }

        public DebugMenu build() {
            return new DebugMenu();
        }
    }
}
