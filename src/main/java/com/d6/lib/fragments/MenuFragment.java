/*
 * Shows the fixed layout test_fragment, inflated without attaching it to the container, and adds
 * no other behavior.
 */
package com.d6.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.d6.lib.R;

public class MenuFragment extends Fragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.test_fragment, container, false);
   }

}
