// Stand-in for the country picker dialog: a list of countries; a tap tells the listener.
package com.country.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

public class CountryPicker extends DialogFragment {
    public interface Listener {
        void onSelectCountry(String name, String code, int flagDrawableResID);
    }

    public Listener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CountryInfo[] countries = CountryInfo.getAllCountries();
        String[] names = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            names[i] = countries[i].countryName;
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            CountryInfo c = countries[position];
            if (listener != null) {
                listener.onSelectCountry(c.countryName, c.countryCode, c.flag);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments() == null ? null : getArguments().getString("title"))
                .setView(list)
                .create();
    }

    /**
     * Both flags are ignored and dismiss() commits without allowing state loss, whereas AndroidX's
     * DialogFragment honours allowStateLoss.
     */
    public void dismissInternal(boolean allowStateLoss, boolean fromOnDismiss) {
        dismiss();
    }
}
