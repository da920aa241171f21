// Stand-in for debug.menu.core.actions.ActionsModule: the debug menu's section of buttons.
package debug.menu.core.actions;

import debug.menu.core.module.MenuModule;

public class ActionsModule implements MenuModule {

    public ActionsModule(ButtonAction... actions) {
    }
}
