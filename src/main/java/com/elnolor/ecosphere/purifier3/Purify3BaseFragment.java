/*
 * Base Fragment subclass whose only addition is a TAG holding the runtime class name.
 */
package com.elnolor.ecosphere.purifier3;

import android.support.v4.app.Fragment;

public class Purify3BaseFragment extends Fragment {
    private final String TAG = getClass().getName();
}
