package com.jalribex.limicampus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalribex.limicampus.activity.BaseActivity;

/**
 * Base for the tabs. The view is inflated from getViewLayoutId(); initView runs in
 * onActivityCreated, so getView() and the host activity's views are there, and a subclass's own
 * onActivityCreated code after super runs after it.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getViewLayoutId();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getViewLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
