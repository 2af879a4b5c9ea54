/*
 * Supplies the status page by letting the hosting MainActivity inflate and return its view.
 */
package com.drasalin.swagger5.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drasalin.swagger5.activity.MainActivity;

public class StatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires MainActivity as the host; hosting this fragment in another activity
        // throws ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        return mainActivity.setStatusFragment(inflater,container);
    }
}
