// Stand-in for debug.menu.core.actions.ButtonAction: a named button of the debug menu, which shows
// no buttons.
package debug.menu.core.actions;

public class ButtonAction {

    public interface Listener {
        void onClick(ButtonAction clickedItem);
    }

    public ButtonAction(String name, Listener listener) {
    }
}
