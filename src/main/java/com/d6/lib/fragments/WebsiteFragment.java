/*
 * Supplies a fragment whose view is just the test_fragment layout, inflated with attachToRoot
 * false because the fragment manager attaches the returned view to the container itself.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.d6.lib.R;

public class WebsiteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.test_fragment, container, false);
        return rootView;
    }
}
