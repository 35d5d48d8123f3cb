/*
 * Shows a pharmacy search, lets the user pick one result, and registers it as a claim provider
 * through ClaimManager, then tells the host activity and closes. onCreateView builds a list whose
 * header holds the name and city inputs and the province spinner. The spinner uses provinces
 * cached on ClaimManager's Canada object; when they are absent it fetches them, first fetching
 * countries if Canada itself is absent, and stores the result back on that object. A click on the
 * button wired by the view binding runs onPharmacySearchClicked, which encodes the inputs and
 * fills the adapter with the results. The host activity must implement ProviderAddedListener,
 * which onAttach checks.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import adapter.PharmacyAdapter;
import adapter.ProvinceAdapter;
import app.claims.ClaimManager;

public class PBCPharmacySearchFragment extends BasePBCFragment {
    private static final String TAG = PBCPharmacySearchFragment.class.getName();
    /**
     * Holds the search results; when a row is clicked, its items are read back as
     * PBCClaimSubmissionProvider.
     */
    private ArrayAdapter adapter;
    private EditText cityInput;
    private TextView emptyView;
    private EditText nameInput;
    private ListView listView;
    /**
     * Set in onAttach from the host activity and called once a chosen pharmacy has been added.
     */
    private ProviderAddedListener callback;
    /**
     * Provinces shown in the spinner, taken from the cached Canada object or from a fetch.
     */
    private List<PBCProvince> provinces;
    private Spinner provinceSpinner;

    public interface ProviderAddedListener {
        void onProviderAdded();
    }

    /**
     * Returns the trimmed value URL-encoded as UTF-8, or an empty string for null or empty input,
     * so each search parameter passed on is non-null; for example " St John " is trimmed to "St
     * John" and encoded as "St+John", and whitespace-only input trims to "" and encodes to "".
     */
    private String encode(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                return URLEncoder.encode(value.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UTF-8 is not supported!", e);
                return "";
            }
        }
        return "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host doesn't implement ProviderAddedListener, rethrowing with a
        // message that names the activity and the interface.
        try {
            this.callback = (ProviderAddedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.must_implement_text) + ProviderAddedListener.class.getSimpleName());
        }
    }

    @Override
    protected String getScreenName() {
        return "Pharmacy Search";
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer layout supplies the list and the empty view; the search form is inflated
        // separately so it can become the list header and scroll with the results.
        View view = inflater.inflate(R.layout.fragment_submit_claim_select_order, container, false);
        View header = inflater.inflate(R.layout.fragment_pharmacy_search, container, false);
        this.nameInput = header.findViewById(R.id.nameInput);
        this.cityInput = header.findViewById(R.id.cityInput);
        this.provinceSpinner = header.findViewById(R.id.provinceSpinner);
        ImageView pharmacySearch = header.findViewById(R.id.pharmacySearch);
        this.listView = view.findViewById(R.id.listView);
        this.emptyView = view.findViewById(R.id.emptyView);
        // Binds only the header, which is where the view binding looks for the button that
        // triggers onPharmacySearchClicked.
        ButterKnife.bind(this, header);
        // Tapping this image only shows the help message, rendered from HTML, in an info dialog;
        // it does not start a search and is ignored while busy.
        pharmacySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PBCPharmacySearchFragment.this.isBusy()) {
                    DialogHelper.showInfoDialog(PBCPharmacySearchFragment.this.getActivity(), null, Html.fromHtml(PBCPharmacySearchFragment.this.getText(R.string.pharmacy_help_message).toString())).show();
                }
            }
        });
        // With a header present, list positions are offset by one, so the click handler reads
        // items through listView.getItemAtPosition, which counts the header, rather than through
        // the adapter.
        this.listView.addHeaderView(header);
        this.adapter = new PharmacyAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignored while busy. The first and last names are cleared on the adapter's own
                // item before it is sent, so the pharmacy is added with empty person names and the
                // row's data is changed in place.
                if (!PBCPharmacySearchFragment.this.isBusy()) {
                    PBCPharmacySearchFragment.this.showProgress(PBCPharmacySearchFragment.this.getString(R.string.loading_text));
                    ((PBCClaimSubmissionProvider) PBCPharmacySearchFragment.this.listView.getItemAtPosition(position)).setFirstName("");
                    ((PBCClaimSubmissionProvider) PBCPharmacySearchFragment.this.listView.getItemAtPosition(position)).setLastName("");
                    // On success the progress is hidden, the host is told through the listener,
                    // and the dialog closes; on errors they are shown and the dialog stays open.
                    ClaimManager.INSTANCE.addProvider(PBCPharmacySearchFragment.this.getContext(), 0, (PBCClaimSubmissionProvider) PBCPharmacySearchFragment.this.listView.getItemAtPosition(position), new ClaimManager.ErrorCallback() {
                        @Override
                        public void onComplete(PBCError[] errors) {
                            if (errors == null) {
                                PBCPharmacySearchFragment.this.hideProgress();
                                PBCPharmacySearchFragment.this.callback.onProviderAdded();
                                PBCPharmacySearchFragment.this.dismiss();
                                return;
                            }
                            PBCPharmacySearchFragment.this.showErrors(errors, null);
                        }
                    });
                }
            }
        });
        // There are three paths: a cached Canada with provinces fills the spinner at once; a
        // cached Canada without provinces fetches them; no Canada fetches countries first, then
        // provinces, which are stored on ClaimManager.INSTANCE.getCanada().
        ClaimManager instance = ClaimManager.INSTANCE;
        if (instance.getCanada() != null) {
            this.provinces = instance.getCanada().getProvinces();
            if (this.provinces == null || this.provinces.isEmpty()) {
                showProgress(getString(R.string.loading_provinces_text));
                // Progress stays shown until this callback, which hides it whatever the outcome; a
                // null list with no errors leaves the spinner without an adapter.
                instance.getProvinces(getContext(), 1, new ClaimManager.ProvincesCallback() {
                    @Override
                    public void onProvinces(List<PBCProvince> provinces, PBCError[] errors) {
                        PBCPharmacySearchFragment.this.hideProgress();
                        if (errors == null) {
                            if (provinces != null) {
                                // Caches the list on the shared Canada object, so later openings
                                // fill the spinner directly in the else branch.
                                ClaimManager.INSTANCE.getCanada().setProvinces(provinces);
                                PBCPharmacySearchFragment.this.provinces = provinces;
                                PBCPharmacySearchFragment.this.provinceSpinner.setAdapter(new ProvinceAdapter(PBCPharmacySearchFragment.this.getActivity(), R.layout.layout_spinner_item, PBCPharmacySearchFragment.this.provinces));
                            }
                        } else {
                            PBCPharmacySearchFragment.this.showErrors(errors, null);
                        }
                    }
                });
            } else {
                this.provinceSpinner.setAdapter(new ProvinceAdapter(getActivity(), R.layout.layout_spinner_item, this.provinces));
            }
        } else {
            showProgress(getString(R.string.loading_provinces_text));
            // The outer callback hides progress only on error; on success, progress stays up
            // through the chained province request, whose callback hides it.
            instance.getCountries(getContext(), new ClaimManager.ErrorCallback() {
                @Override
                public void onComplete(PBCError[] errors) {
                    if (errors == null) {
                        ClaimManager.INSTANCE.getProvinces(PBCPharmacySearchFragment.this.getContext(), 1, new ClaimManager.ProvincesCallback() {
                            @Override
                            public void onProvinces(List<PBCProvince> provinces, PBCError[] errors) {
                                PBCPharmacySearchFragment.this.hideProgress();
                                if (errors == null) {
                                    if (provinces != null) {
                                        ClaimManager.INSTANCE.getCanada().setProvinces(provinces);
                                        PBCPharmacySearchFragment.this.provinces = provinces;
                                        PBCPharmacySearchFragment.this.provinceSpinner.setAdapter(new ProvinceAdapter(PBCPharmacySearchFragment.this.getActivity(), R.layout.layout_spinner_item, PBCPharmacySearchFragment.this.provinces));
                                    }
                                } else {
                                    PBCPharmacySearchFragment.this.showErrors(errors, null);
                                }
                            }
                        });
                        return;
                    }
                    PBCPharmacySearchFragment.this.hideProgress();
                    PBCPharmacySearchFragment.this.showErrors(errors, null);
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when shown as a dialog; on every screen size the window gets the
        // rounded-corner background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // On phones the dialog fills the window and sits at the bottom.
            if (!AppUtils.isLargeScreen(getActivity())) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                dialog.getWindow().setAttributes(params);
            }
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.fragment_dialog_rounded_corners);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As a dialog it can't be cancelled by back or an outside touch; it closes through the
        // cancel button when not busy, or after a provider is added.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(R.string.pharmacy_search_title);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) view.findViewById(R.id.toolbar_title)).setText(getTitleText());
            // Full width with height fitted to content; on phones onStart, which runs later,
            // overrides this with full height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // getTitleText() returns null here, so the toolbar title shows nothing.
            view.findViewById(R.id.backContainer).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.toolbar_title)).setText(getTitleText());
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PBCPharmacySearchFragment.this.isBusy()) {
                        PBCPharmacySearchFragment.this.dismiss();
                    }
                }
            });
        }
    }

    @OnClick
    protected void onPharmacySearchClicked() {
        // Clears old results before the request, so a failed or empty search leaves the list
        // empty.
        this.adapter.clear();
        String name = encode(this.nameInput.getText().toString());
        String city = encode(this.cityInput.getText().toString());
        // With no province selected, the province parameter is sent empty, since encode turns null
        // into an empty string.
        PBCProvince selectedProvince = (PBCProvince) this.provinceSpinner.getSelectedItem();
        String province = encode(selectedProvince == null ? null : selectedProvince.getName());
        showProgress(getString(R.string.loading_provinces_text));
        ClaimManager.INSTANCE.searchPharmacies(getContext(), name, city, province, new ClaimManager.ProvidersCallback() {
            @Override
            public void onProviders(List<PBCClaimSubmissionProvider> providers, PBCError[] errors) {
                // An empty result shows the empty view and leaves the list empty.
                // Otherwise the empty view is removed and the results are appended.
                PBCPharmacySearchFragment.this.hideProgress();
                if (errors != null) {
                    PBCPharmacySearchFragment.this.showErrors(errors, null);
                    return;
                }
                if (providers.isEmpty()) {
                    PBCPharmacySearchFragment.this.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                PBCPharmacySearchFragment.this.emptyView.setVisibility(View.GONE);
                PBCPharmacySearchFragment.this.adapter.addAll(providers);
            }
        });
    }
}
