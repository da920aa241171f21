package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.R;

/**
 * Shows one of the loading, content, empty and error views of a history screen or row and hides
 * the others. The screen or row holds all four (ids history_state_*).
 */
public class HistoryStateView {

    private final View loadingView;
    private final View contentView;
    private final View emptyView;
    private final View errorView;

    public HistoryStateView(Activity activity) {
        // android.R.id.content is the root of the activity's own layout.
        this(activity.findViewById(android.R.id.content));
    }

    public HistoryStateView(View root) {
        this(root.findViewById(R.id.history_state_loading), root.findViewById(R.id.history_state_content),
                root.findViewById(R.id.history_state_empty), root.findViewById(R.id.history_state_error));
    }

    private HistoryStateView(View loadingView, View contentView, View emptyView, View errorView) {
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.emptyView = emptyView;
        this.errorView = errorView;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(contentView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View shown) {
        // Exactly one view ends up visible, and the others are GONE, so they take no space. A
        // missing history_state_* id fails here.
        for (View view : new View[]{loadingView, contentView, emptyView, errorView}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }
}
