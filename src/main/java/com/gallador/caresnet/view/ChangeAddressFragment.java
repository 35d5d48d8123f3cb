/*
 * Lets the user edit a mailing address and send it to the server through AccountManager.
 * onCreateView reads the address given to newInstance, fills the form and wires the country
 * spinner. Each country selection rebuilds the province spinner, from the country's own list or
 * from ClaimManager, and then reapplies the postal code input format. Submit builds a new
 * PBCAddress from the fields, checks required fields and the postal code by country ID, and sends
 * it. On success the host activity is told through OnAddressChangedListener and the screen closes;
 * when shown as a dialog, back and close both lead to showSessionExpiredDialog.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.lockscreen.SecureBaseActivity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.address.PBCCountry;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import app.util.DialogUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs either as a dialog or on the back stack: onViewCreated adds dialog behaviour only when
 * getDialog() is non-null, and the success path picks dismiss or popBackStack by screen size.
 */
public class ChangeAddressFragment extends BasePBCFragment {

    private EditText line1Input;
    private EditText line2Input;
    private EditText line3Input;
    private EditText cityInput;
    private EditText postalCodeInput;
    private Spinner provinceSpinner;
    private Spinner countrySpinner;
    private LinearLayout provinceContainer;
    /**
     * Address passed in through the "ADDRESS" argument, or null when it is missing or unreadable;
     * it pre-fills the form, pre-selects the province and supplies the location ID on submit.
     */
    private PBCAddress address;
    /**
     * False until the first country selection completes. That first callback keeps the pre-filled
     * postal code and selects the saved province; every later selection clears the postal code
     * instead.
     */
    private boolean countryChanged;
    /**
     * Country of the most recent selection; loadProvinces and the province reload after a failed
     * submit both fetch provinces by its ID.
     */
    private PBCCountry selectedCountry;
    /**
     * Host activity, cast in onAttach; it is told after a successful update.
     */
    private OnAddressChangedListener listener;

    /**
     * The host activity must implement OnAddressChangedListener. Otherwise the ClassCastException
     * is rethrown with a message naming the activity and the interface, so the fragment fails as
     * soon as it is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnAddressChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.message_didnot_implement) + OnAddressChangedListener.class.getSimpleName());
        }
    }

    /**
     * The address travels as a Serializable in the arguments Bundle under "ADDRESS", the same key
     * onCreateView reads back.
     */
    public static ChangeAddressFragment newInstance(PBCAddress address) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ADDRESS", address);
        ChangeAddressFragment fragment = new ChangeAddressFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Change Mailing Address";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_mail_address);
    }

    /**
     * Order matters here: the country listener is set before the saved country is selected, so
     * that selection runs through the listener and loads the provinces. Input filters are attached
     * last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_address, container, false);
        line1Input = rootView.findViewById(R.id.address_line_1_input);
        line2Input = rootView.findViewById(R.id.address_line_2_input);
        line3Input = rootView.findViewById(R.id.address_line_3_input);
        cityInput = rootView.findViewById(R.id.city_name_input);
        postalCodeInput = rootView.findViewById(R.id.postal_code_input);
        provinceSpinner = rootView.findViewById(R.id.province_spinner);
        countrySpinner = rootView.findViewById(R.id.country_spinner);
        provinceContainer = rootView.findViewById(R.id.layout_province);
        Button submitButton = rootView.findViewById(R.id.button_submit_address_change);

        final List<PBCCountry> countries = ClaimManager.INSTANCE.getCountries();
        // Any failure, such as a fragment built without arguments, leaves address null and the
        // form starts empty.
        try {
            address = (PBCAddress) getArguments().getSerializable("ADDRESS");
        } catch (Exception e) {
            address = null;
        }
        provinceSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_grey), PorterDuff.Mode.SRC_ATOP);
        countrySpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_grey), PorterDuff.Mode.SRC_ATOP);
        // One adapter class serves both spinners; here its items are PBCCountry objects.
        final CountryProvinceAdapter adapter1 = new CountryProvinceAdapter(getActivity(), countries);
        countrySpinner.setAdapter(adapter1);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only clear the postal code once the user changes the country, not on the initial selection
                if (countryChanged) {
                    postalCodeInput.setText("");
                }
                // Items that are not PBCCountry skip the province step and leave countryChanged
                // unchanged, but the postal format is still reapplied below.
                if (adapter1.getItem(position) instanceof PBCCountry) {
                    selectedCountry = (PBCCountry) adapter1.getItem(position);
                    // Copies the country's provinces so the spinner adapter never wraps, or
                    // clears, the country's own list. A null country or null list gives an empty
                    // list, which triggers a server fetch.
                    List<PBCProvince> provinces = selectedCountry != null && selectedCountry.getProvinces() != null ? new ArrayList<>(selectedCountry.getProvinces()) : new ArrayList<>();
                    if (provinces.isEmpty()) {
                        // The progress indicator is hidden in loadProvinces' callback, whatever
                        // the result.
                        showProgress(getString(R.string.message_please_wait));
                        loadProvinces();
                    } else {
                        final CountryProvinceAdapter adapter = new CountryProvinceAdapter(getActivity(), provinces);
                        provinceSpinner.setAdapter(adapter);
                        provinceContainer.setVisibility(View.VISIBLE);
                        // Only on the first selection is the saved province chosen; a later
                        // country change leaves the new list at its first item.
                        if (!countryChanged && address != null && address.getProvince() != null) {
                            for (int i = 0; i < provinces.size(); i++) {
                                if (address.getProvince().getID() == provinces.get(i).getID()) {
                                    provinceSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    countryChanged = true;
                }
                // Reads the spinner's current item rather than this position, so the format
                // follows whatever the spinner reports as selected.
                applyPostalCodeFormat();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (address != null) {
            line1Input.setText(address.getLine1());
            line2Input.setText(address.getLine2());
            line3Input.setText(address.getLine3());
            cityInput.setText(address.getCity());
            postalCodeInput.setText(address.getPostalCode());
            // Matches the saved country by ID, not by object, since the argument was deserialized
            // separately from ClaimManager's list.
            for (int i = 0; i < countries.size(); i++) {
                PBCCountry country = address.getCountry();
                if (country != null && countries.get(i).getID() == country.getID()) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
        // Sets the postal format once during setup, before any selection callback has run, from
        // the spinner's current item.
        applyPostalCodeFormat();

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignores taps while a request is in progress, so the update is not sent twice.
                if (isBusy()) {
                    return;
                }
                ((SecureBaseActivity) getActivity()).hideKeyboard(rootView);
                // A fresh object is built from the fields, so the passed-in address is never
                // modified.
                final PBCAddress newAddress = new PBCAddress();
                newAddress.setLine1(line1Input.getText().toString());
                newAddress.setLine2(line2Input.getText().toString());
                newAddress.setLine3(line3Input.getText().toString());
                newAddress.setCity(cityInput.getText().toString());
                newAddress.setPostalCode(postalCodeInput.getText().toString());
                // Carries over the existing address's location ID; a form opened without an
                // address sends none.
                if (address != null) {
                    newAddress.setLocationId(address.getLocationId());
                }
                // With no province adapter, or an empty one (as loadProvinces sets when a country
                // has none), the province is sent as null.
                if (provinceSpinner.getAdapter() != null && provinceSpinner.getAdapter().getCount() != 0) {
                    newAddress.setProvince((PBCProvince) provinceSpinner.getSelectedItem());
                } else {
                    newAddress.setProvince(null);
                }
                newAddress.setCountry((PBCCountry) countrySpinner.getSelectedItem());
                String missingInfo = "";
                if (newAddress.getLine1().isEmpty()) {
                    missingInfo = missingInfo + getString(R.string.message_missing_phone_addr_line1);
                }
                if (newAddress.getCountry().getID() != 1 && newAddress.getCountry().getID() != 2 && newAddress.getLine2().isEmpty()) {
                    missingInfo = missingInfo + getString(R.string.message_missing_phone_addr_line2);
                }
                if ((newAddress.getCountry().getID() == 1 || newAddress.getCountry().getID() == 2) && newAddress.getCity().isEmpty()) {
                    missingInfo = missingInfo + getString(R.string.message_missing_phone_city);
                }
                if (!missingInfo.equals("")) {
                    DialogHelper.showInfoDialog(getActivity(), getString(R.string.title_missing_information), getString(R.string.message_missing_information_details) + missingInfo).show();
                    return;
                } else if (newAddress.getCountry().getID() == 1) {
                    if (!DialogUtils.isValidPostalCode(newAddress.getPostalCode())) {
                        DialogHelper.showMessageDialog(getActivity(), R.string.title_postal_code_error, R.string.message_enter_valid_canadian_postal_code).show();
                        return;
                    }
                } else if (newAddress.getCountry().getID() == 2 && !AppUtils.isValidZipCode(newAddress.getPostalCode())) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.title_zip_code_error, R.string.message_enter_valid_zip_code).show();
                    return;
                }
                showProgress(getString(R.string.loading_message));
                AccountManager.INSTANCE.updateMailingAddress(getContext(), newAddress, new ClaimManager.ErrorCallback() {
                    @Override
                    public void onComplete(PBCError[] errors) {
                        // Progress is hidden before either branch, so the form is usable again
                        // after a failure.
                        hideProgress();
                        if (errors == null) {
                            Toast.makeText(getActivity(), getString(R.string.message_change_address_success), Toast.LENGTH_SHORT).show();
                            listener.onAddressUpdated();
                            // Large screens show this fragment as a dialog, so it is dismissed;
                            // otherwise it is popped off the back stack.
                            if (AppUtils.isLargeScreen(getActivity())) {
                                dismiss();
                            } else {
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            // Joins each message, converted from HTML to plain text, one per line.
                            // The joined text is used only for the "Province" test below;
                            // showErrors gets the raw array.
                            StringBuilder errorBuffer = new StringBuilder();
                            int length = errors.length;
                            for (int i = 0; i < length; i++) {
                                PBCError error = errors[i];
                                // A paused request reports this marker; nothing is shown for it
                                if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS")) {
                                    // Returning here skips showErrors and the province reload for
                                    // the whole array, not just this entry.
                                    return;
                                }
                                if (errorBuffer.length() > 0) {
                                    errorBuffer.append("\n");
                                }
                                errorBuffer.append(Html.fromHtml(error.getMessage()).toString());
                            }
                            String errorString = errorBuffer.toString();
                            showErrors(errors, null);
                            // Reload the province list when the server rejected the province
                            if (errorString.contains("Province")) {
                                // Refetches provinces for the selected country and rebinds them
                                // only on a non-empty success; failures and empty results leave
                                // the spinner as it is.
                                ClaimManager.INSTANCE.getProvinces(getContext(), selectedCountry.getID(), new ClaimManager.ProvincesCallback() {
                                    @Override
                                    public void onProvinces(List<PBCProvince> loadedProvinces, PBCError[] error) {
                                        if (error == null && loadedProvinces != null && !loadedProvinces.isEmpty()) {
                                            bindProvinceList(loadedProvinces);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // Address lines and city share one length limit from resources and drop control
        // characters. The postal code gets its own filters in applyPostalCodeFormat.
        line1Input.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.entry_length))});
        line2Input.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.entry_length))});
        line3Input.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.entry_length))});
        cityInput.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.entry_length))});
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is on the back stack, so none of this applies
        // there.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on the release of the back key. Returning true consumes it, so the
                    // dialog cannot be cancelled by back.
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    showSessionExpiredDialog();
                    return true;
                }
            });
            view.findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textViewTitle)).setText(getTitleText());
            view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Close is ignored while a request is running; otherwise it goes to the same
                    // session-expired dialog as back.
                    if (isBusy()) {
                        return;
                    }
                    showSessionExpiredDialog();
                }
            });
        }
    }

    /**
     * Picks the keyboard, separator watcher and filters for the selected country ID. Setting
     * filters replaces any earlier set, so switching countries drops the previous length limit.
     */
    private void applyPostalCodeFormat() {
        PBCCountry country = (PBCCountry) countrySpinner.getSelectedItem();
        if (country.getID() == 1) {
            postalCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // Both watchers are removed before one is added, so repeated selections never attach a
            // watcher twice or leave the other country's watcher active.
            postalCodeInput.removeTextChangedListener(usZipWatcher);
            postalCodeInput.removeTextChangedListener(canadaPostalWatcher);
            postalCodeInput.addTextChangedListener(canadaPostalWatcher);
            // Seven characters fit three, the inserted space and three more, for example "K1A
            // 0B1".
            postalCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
        } else if (country.getID() == 2) {
            postalCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            postalCodeInput.removeTextChangedListener(canadaPostalWatcher);
            postalCodeInput.removeTextChangedListener(usZipWatcher);
            postalCodeInput.addTextChangedListener(usZipWatcher);
            // Ten characters fit five digits, the inserted dash and four more, for example
            // "12345-6789".
            postalCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
        } else {
            // Any other country gets free text with no separator and no length limit, only
            // upper-casing.
            postalCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            postalCodeInput.removeTextChangedListener(canadaPostalWatcher);
            postalCodeInput.removeTextChangedListener(usZipWatcher);
            postalCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        }
    }

    /**
     * Unlike the first selection in onCreateView, this selects the saved province whenever it is
     * in the list, with no countryChanged check. With no match the spinner stays at its first
     * item.
     */
    private void bindProvinceList(List<PBCProvince> provinces) {
        CountryProvinceAdapter adapter = new CountryProvinceAdapter(getActivity(), provinces);
        provinceSpinner.setAdapter(adapter);
        provinceContainer.setVisibility(View.VISIBLE);
        if (address != null && address.getProvince() != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (address.getProvince().getID() == provinces.get(i).getID()) {
                    provinceSpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Fetches provinces for selectedCountry, so that field must be set before the call.
     */
    private void loadProvinces() {
        ClaimManager.INSTANCE.getProvinces(getContext(), selectedCountry.getID(), new ClaimManager.ProvincesCallback() {
            @Override
            public void onProvinces(List<PBCProvince> loadedProvinces, PBCError[] error) {
                hideProgress();
                if (error != null) {
                    // On error the previous country's provinces are cleared so they cannot be
                    // submitted, and a fallback message is passed to showErrors.
                    if (provinceSpinner.getAdapter() != null) {
                        ((CountryProvinceAdapter) provinceSpinner.getAdapter()).clear();
                    }
                    showErrors(error, getString(R.string.message_could_not_retrieve_province_list));
                } else if (loadedProvinces == null || loadedProvinces.isEmpty()) {
                    // A country without provinces gets an empty adapter and a hidden section,
                    // which makes submit send a null province.
                    CountryProvinceAdapter adapter = new CountryProvinceAdapter(getActivity(), new ArrayList<>());
                    provinceSpinner.setAdapter(adapter);
                    provinceContainer.setVisibility(View.GONE);
                } else {
                    bindProvinceList(loadedProvinces);
                }
            }
        });
    }

    /**
     * Shows the name of each PBCCountry or PBCProvince item. Any other item type leaves the label
     * with whatever text the recycled view had.
     */
    private class CountryProvinceAdapter extends ArrayAdapter {

        private final int layoutResId;
        /**
         * Holds only the holder of the row last bound; each call sets it before use, so nothing
         * depends on its value between calls.
         */
        private ViewHolder viewHolder;

        public CountryProvinceAdapter(Context context, List objects) {
            // The same layout serves the closed spinner and its drop-down rows.
            super(context, R.layout.simple_spinner_dropdown_item_home, objects);
            this.layoutResId = R.layout.simple_spinner_dropdown_item_home;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(this.layoutResId, parent, false);
                this.viewHolder = new ViewHolder();
                this.viewHolder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(this.viewHolder);
            } else {
                this.viewHolder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof PBCCountry) {
                this.viewHolder.label.setText(((PBCCountry) item).getName());
            } else if (item instanceof PBCProvince) {
                this.viewHolder.label.setText(((PBCProvince) item).getName());
            }
            return convertView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(this.layoutResId, parent, false);
                this.viewHolder = new ViewHolder();
                this.viewHolder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(this.viewHolder);
            } else {
                this.viewHolder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);
            if (item instanceof PBCCountry) {
                this.viewHolder.label.setText(((PBCCountry) item).getName());
            } else if (item instanceof PBCProvince) {
                this.viewHolder.label.setText(((PBCProvince) item).getName());
            }
            return convertView;
        }
    }

    /**
     * Cached in each row's tag so a recycled row skips findViewById.
     */
    private static class ViewHolder {

        TextView label;
    }

    // Inserts a space after the first three characters of a Canadian postal code
    private final TextWatcher canadaPostalWatcher = new TextWatcher() {
        boolean deleting = false;

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            deleting = after < count;
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // append() runs this method again with length 4, which does nothing, so no guard
            // against re-entry is needed.
            if (!deleting && editable.length() == 3) {
                editable.append(" ");
            }
        }
    };

    // Inserts a dash after the first five digits of a US zip code
    private final TextWatcher usZipWatcher = new TextWatcher() {
        // Same deletion test as the other watcher; it lets the user backspace past the dash.
        boolean deleting = false;

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            deleting = after < count;
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Fires when the sixth digit is typed. Example: "123456" becomes "12345-6" with the
            // cursor after it.
            if (!deleting && editable.length() == 6) {
                // Removed while rewriting the text, since setText would otherwise call this
                // watcher again with the new text.
                postalCodeInput.removeTextChangedListener(this);
                String text = postalCodeInput.getText().toString();
                String zipCode = text.substring(0, 5) + "-" + text.substring(5, 6);
                postalCodeInput.setText(zipCode);
                // 7 is the length of "12345-6", so the cursor ends up after the last digit.
                postalCodeInput.setSelection(7);
                postalCodeInput.addTextChangedListener(this);
            }
        }
    };

    /**
     * Must be implemented by the hosting activity, as onAttach requires; it is called once, after
     * the server accepts the new address.
     */
    public interface OnAddressChangedListener {
        void onAddressUpdated();
    }
}
