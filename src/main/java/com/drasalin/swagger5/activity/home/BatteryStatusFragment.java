/*
 * Supplies the battery status page by passing view creation to the hosting MainActivity, which
 * builds and returns the layout.
 */
package com.drasalin.swagger5.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drasalin.swagger5.activity.MainActivity;

public class BatteryStatusFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires MainActivity as the host; any other activity throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        return mainActivity.setBatteryStatusFragment(inflater,container);
    }
}
