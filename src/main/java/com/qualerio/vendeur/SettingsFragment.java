/*
 * Lists the names of the paired Bluetooth devices in a single-choice list. It checks the row whose
 * name is saved under "printer" in the "app" preferences, and saves the tapped row's name there.
 */
package com.qualerio.vendeur;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Printer choice: lists the names of the paired Bluetooth devices and saves the one tapped under
 * "printer" in the "app" preferences, where printing looks it up.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, null);
        ListView list = root.findViewById(R.id.printers);
        SharedPreferences settings = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);

        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            names.add(device.getName());
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // The saved name is matched by its position in names. When nothing is saved, or the saved
        // device is no longer paired, indexOf returns -1 and no listed row matches.
        list.setItemChecked(names.indexOf(settings.getString("printer", "")), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index i maps straight into names because the adapter shows that same
                // list in the same order. apply() writes the name without blocking the tap.
                settings.edit().putString("printer", names.get(i)).apply();
            }
        });
        return root;
    }
}
