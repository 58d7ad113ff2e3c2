/*
 * Base fragment whose subclasses give their layout through setLayout, as a layout id or a ready
 * View, and fill it in onBindView. onCreateView stores the root, and onViewCreated hands the
 * arguments to getBundle before calling onBindView, so $ lookups work from onBindView onward.
 */
package com.jaldalio.lite.t.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class ProxyFragment extends SupportFragment {
    private View mRootView = null;

    /**
     * Throws until onCreateView has stored the root; the result type is inferred from the call
     * site without a check.
     */
    public <T extends View> T $(int id) {
        if (mRootView == null)
            throw new NullPointerException("rootView is null");
        return mRootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setLayout is called up to three times here, so it should return the same value on each
        // call.
        if (setLayout() instanceof Integer) {
            mRootView = inflater.inflate((Integer) setLayout(), container, false);
        } else if (setLayout() instanceof View) {
            mRootView = (View) setLayout();
        } else {
            throw new ClassCastException("type of setLayout() must be int or View!");
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are offered to getBundle first so a subclass can read them before binding
        // views; they may be null.
        getBundle(getArguments());
        onBindView(savedInstanceState, view);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void getBundle(Bundle bundle) {
    }

    protected abstract Object setLayout();

    protected abstract void onBindView(Bundle savedInstanceState, View view);
}
