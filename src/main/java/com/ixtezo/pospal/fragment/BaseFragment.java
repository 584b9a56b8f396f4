package com.ixtezo.pospal.fragment;

import android.support.v4.app.Fragment;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.model.User;

/**
 * Common base of the fragments: the logged-in user.
 */
public class BaseFragment extends Fragment {

    public User getUser() {
        return KApplication.getInstance().getLoginUser();
    }
}
