// Stand-in for debug.menu.core.actions.ButtonAction: a named button of the debug menu.
package debug.menu.core.actions;

public class ButtonAction {

    public interface Listener {
        void onClick(ButtonAction clickedItem);
    }

    private final String name;

    private final Listener listener;

    public ButtonAction(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }
}
