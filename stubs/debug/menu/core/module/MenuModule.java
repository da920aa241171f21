// Stand-in for debug.menu.core.module.MenuModule: marks a section of the debug menu.
package debug.menu.core.module;

public interface MenuModule {
}
