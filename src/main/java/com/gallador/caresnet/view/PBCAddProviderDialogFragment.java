/*
 * Shows a form for creating or editing a claim-submission provider and sends it to
 * ClaimManager.addProvider. newInstance puts an optional existing provider in the arguments, and
 * onCreate reads a province-filter option. onCreateView binds the views, shapes the form from
 * ClaimManager's selected benefit, prefills the fields when editing, and loads the Canadian
 * provinces, fetching countries and provinces first when they are not cached. On submit,
 * validateFields checks the fields against the benefit's rules and the form is copied into the
 * provider object; a response without errors notifies the host activity's ProviderAddedListener
 * before the dialog is dismissed. onViewCreated and onStart then set the dialog window's behaviour
 * and size.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionBenefit;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import app.util.DialogUtils;
import com.gallador.caresnet.util.DialogHelper;

import app.claims.ClaimManager;

import java.util.List;
import java.util.stream.Collectors;

import adapter.ProvinceAdapter;

public class PBCAddProviderDialogFragment extends BasePBCFragment {

  /**
   * Filled by ButterKnife.bind in onCreateView, and null until then.
   */
  @BindView(R.id.dependents_add_provider_first_name)
  EditText mFirstName;
  @BindView(R.id.dependents_add_provider_last_name)
  EditText mLastName;
  @BindView(R.id.or_word)
  TextView mOrWord;
  @BindView(R.id.dependents_add_provider_company_name)
  EditText mCompany;
  @BindView(R.id.dependents_add_provider_address)
  EditText mAddress;
  @BindView(R.id.dependents_add_provider_city)
  EditText mCity;
  @BindView(R.id.enter_address_for_pbc_dental_claim_select_province_spinner)
  Spinner mProvince;
  @BindView(R.id.enter_address_for_dental_claim_postal_code_number)
  EditText mPostalCode;
  @BindView(R.id.enter_address_for_dental_claim_phone_number)
  EditText mPhoneNumber;
  @BindView(R.id.enter_address_for_dental_claim_phone_ext_number)
  EditText mPhoneExt;
  @BindView(R.id.dependents_add_provider_registration_number)
  EditText mRegistrationID;
  @BindView(R.id.create_provider_button)
  Button mCreateProvider;

  /**
   * Raw list of PBCProvince items, set from the Canada object cached in ClaimManager or from a
   * provinces fetch, and replaced by a filtered copy in populateProvinceSpinner.
   */
  private List provinces;
  private ProviderAddedListener listener;
  /**
   * Null in add mode until the first submit creates an instance; that same object is reused if the
   * request fails and the user submits again.
   */
  private PBCClaimSubmissionProvider providerToEdit;
  /**
   * Read from the "noProviderFoundOption" argument; without arguments it keeps the empty-string
   * default.
   */
  private String noProviderOption = "";
  /**
   * Digits-only copy of the phone field, kept current by the formatting watcher and also set from
   * the stored number when editing.
   */
  private String phoneNumber = "";
  private int providerCategoryId;
  /**
   * Captured once when the fragment object is constructed, so a later change of the selected plan
   * type in ClaimManager is not seen by this instance.
   */
  private final String planType = ClaimManager.INSTANCE.getSelectedPlanType();
  /**
   * Selected benefit from ClaimManager; its pracReqName code and registration flag decide both
   * which fields are shown and which are required.
   */
  private PBCClaimSubmissionBenefit benefit;


  // Inserts a space after the first three postal code characters, unless the user is deleting
  private final TextWatcher postalCodeWatcher = new TextWatcher() {

    boolean isDeleting = false;

    public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
      // A change that removes more characters than it inserts counts as deleting, e.g. backspacing
      // over the space in "V6B " gives count 1 and after 0, so no space is added back.
      isDeleting = after < count;
    }

    public void onTextChanged(CharSequence s, int start, int before,
      int count) {
    }

    public void afterTextChanged(Editable s) {
      // Example: typing the third character of "V6B" appends a space, giving "V6B "; the append
      // re-enters the watcher with length 4, so nothing more is added, and the seven-character
      // filter then allows "V6B 1A1".
      if (!isDeleting && s.length() == 3) {
        s.append(" ");
      }
    }

  };
  /**
   * Close button handler; ignored while isBusy() is true, otherwise it makes the same
   * showSessionExpiredDialog call as the back key handler in onViewCreated.
   */
  private final View.OnClickListener closeDialogListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (isBusy()) {
        return;
      }
      showSessionExpiredDialog();
    }
  };

  public PBCAddProviderDialogFragment() {
    // Required empty public constructor
  }

  /**
   * The provider may be null for add mode; onCreateView reads it back under the "PROVIDER" key and
   * switches to edit mode when it is non-null.
   */
  public static PBCAddProviderDialogFragment newInstance(PBCClaimSubmissionProvider provider) {
    PBCAddProviderDialogFragment dialogFragment = new PBCAddProviderDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("PROVIDER", provider);

    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }

  /**
   * Called only after provinces holds a non-empty or fetched list, and after providerToEdit has
   * been read, since it preselects the edited provider's province by name; a name the adapter does
   * not find leaves the default selection.
   */
  private void populateProvinceSpinner() {
    // The null check is needed because the argument lookup in onCreate can store null. The filter
    // collects into a new list, so the cached list in ClaimManager still contains British
    // Columbia.
    if (noProviderOption != null && noProviderOption.equals("NotInBC")) {
      provinces = (List) provinces.stream().filter(i -> !((PBCProvince) i).getName().equals("British Columbia")).collect(Collectors.toList());
    }
    ProvinceAdapter spinnerArrayAdapter = new ProvinceAdapter(getActivity(),
      R.layout.textview, provinces);
    mProvince.setAdapter(spinnerArrayAdapter);
    if (providerToEdit != null) {
      int spinnerPosition = spinnerArrayAdapter.getPosition(providerToEdit.getProvince().getName());
      if (spinnerPosition != -1) {
        mProvince.setSelection(spinnerPosition);
      }
    }
  }

  /**
   * Checks run in a fixed order and stop at the first failure, showing one message dialog for it;
   * returns true only when every check passes. Example: pracReqName 3 with an empty company but
   * both names filled passes the name step and goes on to the address check.
   */
  private boolean validateFields() {
    boolean hasFirstName = mFirstName.getText().length() > 0;
    boolean hasLastName = mLastName.getText().length() > 0;
    boolean hasCompany = mCompany.getText().length() > 0;

    boolean hasAddress = mAddress.getText().length() > 0;
    boolean hasCity = mCity.getText().length() > 0;
    boolean hasPostalCode = mPostalCode.getText().length() > 0;
    boolean hasRegistrationID = mRegistrationID.getText().length() > 0;
    boolean hasPhoneNumber = mPhoneNumber.getText().length() > 0;
    boolean isValidPhoneNumber = AppUtils.isValidPhoneNumber(mPhoneNumber.getText().toString());
    boolean isValidPostalCode = hasPostalCode && DialogUtils.isValidPostalCode(mPostalCode.getText().toString());


    // Codes outside 1 to 4 skip the name checks altogether.
    switch (benefit.getPracReqName()) {
      case 1:
        // company name required
        if (!hasCompany) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_company).show();
          return false;
        }
        break;
      case 2:
        // first and last names required
        if (!hasFirstName) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_first_name).show();
          return false;
        }
        if (!hasLastName) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_last_name).show();
          return false;
        }
        break;

      case 3:
        // company name, or else both first and last names
        if (!hasCompany) {
          if (!hasFirstName || !hasLastName) {
            DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_company).show();
            return false;
          }
        }
        break;
      case 4:
        // company, first and last names all required
        if (!hasCompany) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_company).show();
          return false;
        }
        if (!hasFirstName) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_first_name).show();
          return false;
        }
        if (!hasLastName) {
          DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_last_name).show();
          return false;
        }
        break;

    }
    // Address and city are required whatever the benefit.
    if (!hasAddress) {
      DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_address).show();
      return false;
    }
    if (!hasCity) {
      DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_city).show();
      return false;
    }

    // Postal code checks are skipped for the VisionCare plan type and for provider category 5002;
    // otherwise an empty code and a code rejected by DialogUtils.isValidPostalCode get separate
    // messages.
    if (!planType.equals("VisionCare") && providerCategoryId != 5002) {
      if (!hasPostalCode) {
        DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_postal_code).show();
        return false;
      }
      if (!isValidPostalCode) {
        DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_postal_code_format).show();
        return false;
      }
    }
    if (benefit.isPractRegistrationRequired() && !hasRegistrationID) {
      DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_registration_id).show();
      return false;

    }
    // isValidPhoneNumber was computed from the field's formatted text, not from the digits-only
    // phoneNumber field.
    if (!hasPhoneNumber) {
      DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_phone).show();
      return false;
    } else if (!isValidPhoneNumber) {
      DialogHelper.showMessageDialog(getActivity(), 0, R.string.invalid_phone_number_digit).show();
      return false;
    }

    return true;
  }

  /**
   * The host activity must implement ProviderAddedListener; otherwise attaching fails with a
   * ClassCastException whose message names the activity and the interface.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      listener = (ProviderAddedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + getString(R.string.must_implement) + ProviderAddedListener.class.getSimpleName());
    }
  }

  @Override
  protected String getScreenName() {
    return "Add Provider";
  }

  @Override
  protected String getTitleText() {
    return getString(R.string.dependents_add_provider_title);
  }


  public interface ProviderAddedListener {
    /**
     * Called only after addProvider completes without errors, just before dismiss().
     */
    void onProviderAdded();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = this.getArguments();
    if (arguments != null) {
      noProviderOption = arguments.getString("noProviderFoundOption");
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_add_provider, container, false);
    ButterKnife.bind(this, view);
    // validateFields reads benefit, so without a selected benefit the dialog shows a toast and
    // dismisses itself.
    if (ClaimManager.INSTANCE.getSelectedBenefit() != null) {
      providerCategoryId = ClaimManager.INSTANCE.getSelectedBenefit().getProviderCategoryId();
      benefit = ClaimManager.INSTANCE.getSelectedBenefit();
      mRegistrationID.setVisibility(benefit.isPractRegistrationRequired() ? View.VISIBLE : View.GONE);
      // Hides the fields the pracReqName code does not use: 1 keeps only the company, 2 keeps only
      // the names, 3 shows the "or" label; 4 and other codes leave the layout as inflated.
      switch (benefit.getPracReqName()) {
        case 1:
          mFirstName.setVisibility(View.GONE);
          mLastName.setVisibility(View.GONE);
          break;
        case 2:
          mCompany.setVisibility(View.GONE);
          break;
        case 3:
          mOrWord.setVisibility(View.VISIBLE);
          break;

      }

    } else {
      Toast.makeText(getActivity(), R.string.invalid_benefit, Toast.LENGTH_SHORT).show();
      dismiss();

    }
    // For these two plan types the postal code hint is cleared and the registration field gets a
    // different hint string.
    if (planType.equals("ExtendedHealth") || planType.equals("Psychology")) {
      mPostalCode.setHint(R.string.empty);
      mRegistrationID.setHint(R.string.dependent_add_provider_registration_number_optional_err_msg);
    }

    // Read before the province loading below, because the cached-province path fills the spinner
    // synchronously and populateProvinceSpinner needs providerToEdit to preselect the province.
    // The catch covers a fragment created without arguments, where getArguments() returns null.
    try {
      providerToEdit = (PBCClaimSubmissionProvider) getArguments().getSerializable("PROVIDER");
    } catch (NullPointerException e) {
      providerToEdit = null;
    }


    mProvince.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);


    // Countries load before provinces because the province list is held on ClaimManager's Canada
    // object; each stage fetches only when its cache is missing or empty, and a fetched list is
    // stored back on that object for later dialogs. On an error the spinner gets no adapter.
    if (ClaimManager.INSTANCE.getCanada() == null) {
      ClaimManager.INSTANCE.getCountries(this.getContext(), new ClaimManager.ErrorCallback() {
        @Override
        public void onComplete(PBCError[] errors) {
          if (errors != null) {
            showErrors(errors, null);
          } else {
            provinces = ClaimManager.INSTANCE.getCanada().getProvinces();

            if (provinces == null || provinces.isEmpty()) {
              ClaimManager.INSTANCE.getProvinces(getContext(),
                1, new ClaimManager.ProvincesCallback() {
                  @Override
                  public void onProvinces(List list, PBCError[] errors) {
                    hideProgress();
                    if (errors == null) {
                      if (list != null) {
                        ClaimManager.INSTANCE.getCanada().setProvinces(list);
                        provinces = list;
                        populateProvinceSpinner();
                      }
                    } else {
                      showErrors(errors, null);
                    }
                  }
                });
            } else {
              populateProvinceSpinner();
            }
          }
        }
      });
    } else {
      provinces = ClaimManager.INSTANCE.getCanada().getProvinces();
      if (provinces == null || provinces.isEmpty()) {
        showProgress(getString(R.string.loading_dialog_msg));
        ClaimManager.INSTANCE.getProvinces(getContext(), 1, new ClaimManager.ProvincesCallback() {
          @Override
          public void onProvinces(List list, PBCError[] errors) {
            hideProgress();
            if (errors == null) {
              if (list != null) {
                ClaimManager.INSTANCE.getCanada().setProvinces(list);
                provinces = list;
                populateProvinceSpinner();
              }
            } else {
              showErrors(errors, null);
            }
          }
        });
      } else {
        populateProvinceSpinner();
      }
    }


    // Formats input as a Canadian number and keeps phoneNumber as digits only, e.g. "604-555-1234"
    // becomes "6045551234".
    mPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("CA") {

      @Override
      public synchronized void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        phoneNumber = editable.toString().replaceAll("[^0-9]", "");
      }
    });

    if (providerToEdit != null) {

      TextView header = view.findViewById(R.id.custom_dialog_title);
      header.setText(getString(R.string.dependents_edit_provider_title));
      mCreateProvider.setText(getString(R.string.update_provider));
      mFirstName.setText(providerToEdit.getFirstName());
      mLastName.setText(providerToEdit.getLastName());
      mCompany.setText(providerToEdit.getCompanyName());
      mAddress.setText(providerToEdit.getStreetAddress());
      mCity.setText(providerToEdit.getCity());
      mPostalCode.setText(providerToEdit.getPostalCode());

      if (providerToEdit.getPhoneNumber() != null) {
        // The class [()-.] matches "(" and the range from ")" to ".", which includes "-" and "."
        // but not spaces.
        String ss = providerToEdit.getPhoneNumber().replaceAll("[()-.]", "");
        phoneNumber = ss;
        // digits beyond the base number (11 digits with a leading 1, else 10) are the extension
        if (!ss.isEmpty() && ss.length() > 10) {
          // Example: "604555123489" does not start with 1, so the number is "6045551234" and the
          // extension "89"; "1604555123489" keeps "16045551234" and extension "89". This reverses
          // the way the submit handler appends the extension to the digits.
          if (!ss.substring(0, 1).equals(String.valueOf(1)) && ss.length() >= 11) {
            mPhoneExt.setText(ss.substring(10));
            mPhoneNumber.setText(ss.substring(0, 10));
          } else {
            mPhoneExt.setText(ss.substring(11));
            mPhoneNumber.setText(ss.substring(0, 11));
          }
        } else {
          mPhoneNumber.setText(ss);
        }
      }
      mRegistrationID.setText(providerToEdit.getRegistrationNumber());
    }

    // Submit path: validate, copy every field into providerToEdit, then send it with the benefit's
    // provider category; the progress dialog shows from just before the copy until the callback.
    mCreateProvider.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isBusy()) {
          return;
        }

        if (!validateFields()) {
          return;
        }
        if (providerToEdit == null) {
          providerToEdit = new PBCClaimSubmissionProvider();
        }
        showProgress(getString(R.string.provider_added_dialog_msg));

        providerToEdit.setFirstName(mFirstName.getText().toString());
        providerToEdit.setLastName(mLastName.getText().toString());
        providerToEdit.setCompanyName(mCompany.getText().toString());
        providerToEdit.setStreetAddress(mAddress.getText().toString());
        providerToEdit.setCity(mCity.getText().toString());
        providerToEdit.setProvince((PBCProvince) mProvince.getSelectedItem());
        providerToEdit.setCountry(ClaimManager.INSTANCE.getCanada());
        providerToEdit.setPostalCode(mPostalCode.getText().toString());
        // New providers get an id of "0"; an edited provider keeps its existing id.
        if (providerToEdit.getEClaimProviderID() == null) {
          providerToEdit.setEClaimProviderID("0");
        }

        // The extension is appended straight onto the digits with no separator, and only when both
        // the phone and extension fields have text; e.g. "6045551234" and "89" give
        // "604555123489".
        String fullPhoneNumber = phoneNumber;
        if (mPhoneNumber.getText().length() > 0 && mPhoneExt.getText().length() > 0) {
          fullPhoneNumber = phoneNumber + mPhoneExt.getText().toString();
        }
        providerToEdit.setPhoneNumber(fullPhoneNumber);
        providerToEdit.setRegistrationNumber(mRegistrationID.getText().toString());
        ClaimManager.INSTANCE.addProvider(getContext(), providerCategoryId, providerToEdit, new ClaimManager.ErrorCallback() {

          @Override
          public void onComplete(PBCError[] errors) {
            hideProgress();

            // Only an error-free response notifies the listener and closes the dialog; on errors
            // the form stays open with its values for another attempt.
            if (errors == null) {
              listener.onProviderAdded();
              dismiss();
            } else {
              showErrors(errors, null);
            }
          }
        });
      }
    });

    // The extension field is enabled only while the phone field holds text.
    mPhoneNumber.addTextChangedListener(new android.text.TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        mPhoneExt.setEnabled(mPhoneNumber.getText().length() > 0);
      }
    });

    // Name, company and registration fields get only the control-character filter; address and
    // city also get a length cap from R.integer.long_text_max_length. setFilters replaces any
    // filters the layout defined.
    mFirstName.setFilters(new InputFilter[]{AppUtils.controlCharFilter});
    mLastName.setFilters(new InputFilter[]{AppUtils.controlCharFilter});
    mCompany.setFilters(new InputFilter[]{AppUtils.controlCharFilter});
    mAddress.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.long_text_max_length))});
    mCity.setFilters(new InputFilter[]{AppUtils.controlCharFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.long_text_max_length))});
    mRegistrationID.setFilters(new InputFilter[]{AppUtils.controlCharFilter});

    mPostalCode.addTextChangedListener(postalCodeWatcher);
    // Seven characters fit a six-character postal code plus the space added by postalCodeWatcher;
    // AllCaps upper-cases letters as they are typed.
    mPostalCode.setFilters(new InputFilter[]{

      new InputFilter.AllCaps(),

      new InputFilter.LengthFilter(7)
    });

    return view;
  }


  @Override
  public void onStart() {
    super.onStart();
    // onStart runs after onViewCreated, so on phones these parameters replace the 500 by 500
    // layout set there; large screens keep that size.
    Dialog dialog = getDialog();
    if (dialog != null) {

      // On phones, the window fills the screen and is anchored to the
      // bottom.
      if (!AppUtils.isLargeScreen(getActivity())) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
      }

      dialog.getWindow().setBackgroundDrawableResource(R.drawable.shadow_box);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // getDialog() is null when the fragment is not shown as a dialog, and then none of these
    // settings apply.
    Dialog dialog = getDialog();

    if (dialog != null) {

      // The dialog cannot be cancelled by the back key or by outside touches; the back key release
      // is instead consumed and routed to showSessionExpiredDialog, the same call the close button
      // makes.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setTitle(getTitleText());
      dialog.getWindow().setLayout(500, 500);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface arg0, int keyCode,
                             KeyEvent event) {
          // Checking ACTION_UP handles one press once, since both the down and up events reach
          // this listener.
          if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
            && (event.getAction() == KeyEvent.ACTION_UP)) {
            showSessionExpiredDialog();
            return true;
          } else {
            return false;
          }
        }
      });

      View titleLayout = view.findViewById(R.id.custom_dialog_title_layout);
      titleLayout.setVisibility(View.VISIBLE);

      TextView titleTextView = view.findViewById(R.id.custom_dialog_title);
      // Edit mode shows the edit title here, matching the header text already set in onCreateView.
      titleTextView.setText(providerToEdit != null ? getString(R.string.dependents_edit_provider_title) : getTitleText());

      View closeDialogBtn = view.findViewById(R.id.close_custom_dialog_btn);
      closeDialogBtn.setOnClickListener(closeDialogListener);

    }
  }


}
