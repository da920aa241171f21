// Stand-in for the debug drawer debug.menu.core.DebugMenu: a plain holder of the modules it was built with.
package debug.menu.core;

import android.app.Activity;

import debug.menu.core.module.MenuModule;

public class DebugMenu {

    private final MenuModule[] modules;

    private DebugMenu(MenuModule[] modules) {
        this.modules = modules;
    }

    public static class Builder {

        private MenuModule[] modules = new MenuModule[0];

        public Builder(Activity activity) {
        }

        public Builder modules(MenuModule... modules) {
            this.modules = modules;
            return this;
        }

        public DebugMenu build() {
            return new DebugMenu(modules);
        }
    }
}
