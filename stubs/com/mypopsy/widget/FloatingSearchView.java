// Stand-in for FloatingSearchView (com.mypopsy.widget): a plain RelativeLayout with a search field,
// a menu (inflated from the menu resource given as the fsv_menu attribute) and a suggestion list
// shown while the view is activated.
package com.mypopsy.widget;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatingSearchView extends RelativeLayout {

    public interface OnSearchFocusChangedListener {
        void onFocusChanged(boolean focused);
    }

    public interface OnSearchListener {
        void onSearchAction(CharSequence text);
    }

    private final EditText searchText;
    private final ActionMenuView menuView;
    private final RecyclerView suggestions;

    private OnSearchFocusChangedListener focusChangedListener;
    private OnSearchListener searchListener;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        menuView = new ActionMenuView(context);
        menuView.setId(View.generateViewId());
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuParams.addRule(ALIGN_PARENT_TOP);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuView, menuParams);

        searchText = new EditText(context);
        searchText.setId(View.generateViewId());
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ALIGN_PARENT_TOP);
        textParams.addRule(LEFT_OF, menuView.getId());
        addView(searchText, textParams);

        suggestions = new RecyclerView(context);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setVisibility(GONE);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(BELOW, searchText.getId());
        addView(suggestions, listParams);

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("fsv_menu".equals(attrs.getAttributeName(i))) {
                new SupportMenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menuView.getMenu());
            }
        }

        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus != isActivated()) {
                    setActivated(hasFocus);
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getText());
                }
                return true;
            }
        });
    }

    /**
     * Activating shows the suggestions and focuses the field; deactivating hides them and drops
     * the focus. Either change is reported to the focus listener.
     */
    @Override
    public void setActivated(boolean activated) {
        if (activated == isActivated()) {
            return;
        }
        super.setActivated(activated);
        suggestions.setVisibility(activated ? VISIBLE : GONE);
        if (activated) {
            searchText.requestFocus();
        } else {
            searchText.clearFocus();
        }
        if (focusChangedListener != null) {
            focusChangedListener.onFocusChanged(activated);
        }
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        suggestions.setAdapter(adapter);
    }

    public void setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener listener) {
        menuView.setOnMenuItemClickListener(listener);
    }

    public Menu getMenu() {
        return menuView.getMenu();
    }

    public CharSequence getText() {
        return searchText.getText();
    }

    public void setText(CharSequence text) {
        searchText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        searchText.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        searchText.removeTextChangedListener(watcher);
    }

    public void setOnSearchFocusChangedListener(OnSearchFocusChangedListener listener) {
        focusChangedListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }
}
