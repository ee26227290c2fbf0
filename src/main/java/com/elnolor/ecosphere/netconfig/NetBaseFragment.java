/*
 * Base for the setup pages: each subclass supplies a layout id that is inflated into mMainView,
 * and it reaches the hosting MainNetConfigActivity through a cached cast.
 */
package com.elnolor.ecosphere.netconfig;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @desc:所有fragment基类
 */
public abstract class NetBaseFragment extends Fragment {

    protected View mMainView;
    private MainNetConfigActivity mNetConfigActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root layout_ attributes are not applied.
        mMainView = inflater.inflate(getLayoutId(), null);
        return mMainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the host at attach; a host that is not MainNetConfigActivity throws
        // ClassCastException.
        getBaseActivity();
    }

    /**
     *获取xml布局ID
     */
    protected abstract int getLayoutId();

    protected <T extends View> T findViewById(int resId) {
        if(mMainView!=null) {
            // An unchecked cast: the caller's expected type must match the view.
            return (T) mMainView.findViewById(resId);
        }
        return null;
    }

    protected MainNetConfigActivity getBaseActivity(){
        if(mNetConfigActivity == null){
            mNetConfigActivity = (MainNetConfigActivity) getActivity();
        }
        return mNetConfigActivity;
    }
}
