/*
 * Base fragment that inflates the layout from getLayoutId, caches view lookups for findView and
 * runs onLazyLoad once, when the view exists and the user-visible hint is true, whichever happens
 * last. onCreateView calls initViews, then sets up an AsyncTaskManager and SealHttpAction so
 * subclasses can start requests with requestData; the OnDataListener callbacks do nothing unless
 * overridden.
 */
package com.zalvitro.audioedit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvitro.audioedit.util.network.SealHttpAction;
import com.zalvitro.audioedit.util.network.async.AsyncTaskManager;
import com.zalvitro.audioedit.util.network.async.OnDataListener;
import com.zalvitro.audioedit.util.network.http.HttpException;

/**
 * 1.异步加载数据
 * 2.延迟加载
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {
    public View rootView;
    public Context context;
    public SealHttpAction httpAction;
    public AsyncTaskManager taskManager;
    public SparseArray<View> viewCache;
    public boolean visibleToUser = false;
    public boolean viewCreated = false;
    public boolean needLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewCache is created before initViews because subclasses call findView there;
        // viewCreated is set afterwards, and the task helpers are built before lazyLoadIfReady so
        // onLazyLoad can already use requestData.
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCache = new SparseArray<>();
        initViews();
        viewCreated = true;
        initTaskHelpers();
        lazyLoadIfReady();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void onLazyLoad();

    /**
     * Returns null before inflation. A lookup that finds nothing stores null, which
     * SparseArray.get cannot tell from absent, so that id is searched again on the next call.
     */
    public <E extends View> E findView(int id) {
        if (rootView != null) {
            View v = viewCache.get(id);
            if (v == null) {
                v = rootView.findViewById(id);
                viewCache.put(id, v);
            }
            return (E) v;
        } else return null;
    }

    public final void lazyLoadIfReady() {
        // needLoad is never set back to true in this class, so onLazyLoad runs at most once per
        // fragment instance, even if the view is recreated.
        if (needLoad && visibleToUser && viewCreated) {
            onLazyLoad();
            needLoad = false;
        }
    }

    public void initTaskHelpers() {
        context = getActivity();
        taskManager = AsyncTaskManager.getInstance(context.getApplicationContext());
        httpAction = new SealHttpAction(context);
    }

    public void requestData(final int requestCode) {
        // Does nothing before onCreateView has run, since taskManager is still null then.
        if (taskManager != null) taskManager.request(requestCode, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {}

    @Override
    public void onFailure(int requestCode, int state, Object result) {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A hint that arrives before the view exists only records visibility; onCreateView later
        // triggers the load through lazyLoadIfReady.
        if (isVisibleToUser) {
            visibleToUser = true;
            lazyLoadIfReady();
        } else {
            visibleToUser = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
