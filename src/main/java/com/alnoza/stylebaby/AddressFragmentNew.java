/*
 * Fills an address form from the default preferences, fills a country spinner from an asset file
 * of "code,name" lines, and on save checks that every text field is non-blank before writing them
 * all back. Text fields and their preference keys come from two parallel arrays read by the same
 * index, so KEYS[i] is stored from FIELDS[i]. The spinner shows names, while a second list kept in
 * the same order supplies the code that is saved. The host must implement
 * OnAddressFragmentInteractionListener, which is called after a successful save.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alnoza.stylebaby.utils.EditorConstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The delivery address form. Saving stores each field in the default preferences, marks the user
 * as known (userStatus "1") and tells the activity.
 */
public class AddressFragmentNew extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Keys in the same order as FIELDS; reordering one array without the other would write each
     * value under the wrong key.
     */
    private static final String[] KEYS = {"userEmailID", "userName", "lastName", "street", "city", "state", "pincode", "telephone"};
    private static final int[] FIELDS = {R.id.editor_address_email, R.id.editor_address_first_name, R.id.editor_address_last_name,
            R.id.editor_address_street, R.id.editor_address_city, R.id.editor_address_state, R.id.editor_address_pincode,
            R.id.editor_address_telephone};
    private OnAddressFragmentInteractionListener mListener;

    public static AddressFragmentNew newInstance(String param1, String param2) {
        AddressFragmentNew fragment = new AddressFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AddressFragmentNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each field starts with its saved value, or with empty text when nothing has been saved
        // yet.
        final View view = inflater.inflate(R.layout.editor_fragment_address, container, false);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) view.findViewById(FIELDS[i])).setText(sharedPreferences.getString(KEYS[i], ""));
        }
        // Codes and names are always added together, so a spinner position is also the index of
        // its code.
        final List<String> countryCodes = new ArrayList<>();
        List<String> countryNames = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getActivity().getAssets().open(EditorConstant.COUNTRY_FILE), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // A limit of 2 splits only at the first comma, so a name may itself hold commas; a
                // line with no comma is skipped.
                String[] parts = line.split(",", 2);
                if (parts.length == 2) {
                    countryCodes.add(parts[0]);
                    countryNames.add(parts[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Spinner country = view.findViewById(R.id.editor_address_country);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);
        // indexOf gives -1 for a code that was never saved or is not in the list, and max turns
        // that into 0, the first country.
        country.setSelection(Math.max(0, countryCodes.indexOf(sharedPreferences.getString("countryCode", ""))));

        view.findViewById(R.id.editor_address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int i = 0; i < FIELDS.length; i++) {
                    EditText field = view.findViewById(FIELDS[i]);
                    String value = field.getText().toString().trim();
                    // The first blank field (after trimming) stops the save: it takes focus and a
                    // toast names it by its hint. Because apply is never reached, nothing from
                    // this click is stored, not even the fields already put.
                    if (value.isEmpty()) {
                        field.requestFocus();
                        Toast.makeText(getActivity(), getString(R.string.stylebaby_address_missing, field.getHint()),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    editor.putString(KEYS[i], value);
                }
                // The selected position indexes countryCodes, which lines up with the adapter's
                // names.
                editor.putString("countryCode", countryCodes.get(country.getSelectedItemPosition()));
                editor.putString("userStatus", "1");
                // apply writes in the background; the keyboard is hidden and the host is notified
                // right after.
                editor.apply();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mListener.onAddressUploadProductCallBack();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails when the fragment
        // attaches.
        if (context instanceof OnAddressFragmentInteractionListener) {
            mListener = (OnAddressFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAddressFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to the activity.
        mListener = null;
    }

    public interface OnAddressFragmentInteractionListener {
        void onAddressUploadProductCallBack();
    }
}
