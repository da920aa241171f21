// Stand-in for debug.menu.core.monitor.FrameRateModule: the debug menu's frame-rate section.
package debug.menu.core.monitor;

import debug.menu.core.module.MenuModule;

public class FrameRateModule implements MenuModule {
}
