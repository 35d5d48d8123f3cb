/*
 * Collects the main applicant's contact details in a form, checks them and saves them into the
 * shared PBCPlanManager.INSTANCE profile before moving to the BUY_PLAN step. onCreateView reads
 * the category type into groupCategory, binds every input, finds the applicant of type 0 and
 * prefills the fields from that applicant's stored contact info. The next button's listener runs
 * validateInputs, then saveContactInfo, then navigateToStep, so nothing is stored unless every
 * check passes. groupCategory decides whether the mailing header is shown and whether the mailing
 * fields are required and saved.
 */
package app.travel.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import travel.BaseTravelFragment;
import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.data.PBCContactInfo;
import com.gallador.caresnet.travel.data.PBCPerson;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.util.AppUtils;
import app.util.DialogUtils;

public class PersonalInfoFragment extends BaseTravelFragment
{
	private EditText streetInput;
	private EditText cityInput;
	private Spinner provinceSpinner;
	private EditText postalCodeInput;
	private EditText homePhoneInput;
	private EditText cellPhoneInput;
	private EditText emailInput;
	private EditText mailingStreetInput;
	private EditText mailingCityInput;
	private EditText mailingProvinceInput;
	private EditText mailingCountryInput;
	private EditText mailingPostalCodeInput;
	/**
	 * First profile applicant whose type is 0, found in onCreateView; while it is null,
	 * saveContactInfo does nothing.
	 */
	private PBCPerson applicant;
	/**
	 * True when the current category's type is 2; set in onCreateView and read by validateInputs
	 * and saveContactInfo, so those depend on the view having been created.
	 */
	private boolean groupCategory;

	/**
	 * Writes the form into the applicant's contact info, creating a PBCContactInfo when the
	 * applicant has none, and stores it back with setContactInfo. Mailing fields are copied only
	 * for group categories; otherwise any earlier mailing values are left as they were.
	 */
	private void saveContactInfo()
	{
		if (applicant == null)
		{
			return;
		}
		PBCContactInfo contactInfo = applicant.getContactInfo();
		if (contactInfo == null)
		{
			contactInfo = new PBCContactInfo();
		}
		contactInfo.setStreet1(streetInput.getText().toString());
		contactInfo.setCity(cityInput.getText().toString());
		// The province is the text of the selected spinner entry; validateInputs has already
		// rejected an empty one.
		contactInfo.setProvince(provinceSpinner.getSelectedItem().toString());
		contactInfo.setPostalCode(postalCodeInput.getText().toString());
		contactInfo.setHomePhone(homePhoneInput.getText().toString());
		contactInfo.setCellPhone(cellPhoneInput.getText().toString());
		contactInfo.setEmail(emailInput.getText().toString());

		if (groupCategory)
		{
			contactInfo.setMailingStreet(mailingStreetInput.getText().toString());
			contactInfo.setMailingCity(mailingCityInput.getText().toString());
			contactInfo.setMailingProvince(mailingProvinceInput.getText().toString());
			contactInfo.setMailingPostalCode(mailingPostalCodeInput.getText().toString());
			contactInfo.setMailingCountry(mailingCountryInput.getText().toString());
		}

		applicant.setContactInfo(contactInfo);

		// The same primary fields, but not the mailing ones, are also written straight into the
		// profile's main applicant's contact info, whether or not that is the same object as
		// applicant.
		PBCPlanManager pbcPlanManager = PBCPlanManager.INSTANCE;
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setStreet1(streetInput.getText().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setCity(cityInput.getText().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setProvince(provinceSpinner.getSelectedItem().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setPostalCode(postalCodeInput.getText().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setHomePhone(homePhoneInput.getText().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setCellPhone(cellPhoneInput.getText().toString());
		pbcPlanManager.getProfile().getMainApplicant().getContactInfo().setEmail(emailInput.getText().toString());
	}

	private Spinner findProvinceSpinner(View view)
	{
		// Binds the province spinner to the R.array.web_provinces entries, the spinner_item_1 row
		// layout and the R.id.province_hint view through DialogUtils.
		return DialogUtils.bindSpinnerWithHint(getActivity(), view, R.id.province, R.layout.spinner_item_1, R.array.web_provinces, R.id.province_hint);
	}

	/**
	 * The analytics goal is stored under "analytics_goal", which nextListener reads when moving
	 * on; a fragment built without arguments would make getArguments return null there.
	 */
	public static PersonalInfoFragment newInstance(String analyticsGoal)
	{
		PersonalInfoFragment fragment = new PersonalInfoFragment();

		Bundle args = new Bundle();
		args.putString("analytics_goal", analyticsGoal);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fails only on zero length, so whitespace such as a single space counts as filled; on failure
	 * it shows the given message and returns false.
	 */
	private boolean requireFilled(EditText input, int errorTextId)
	{
		if (input.getText().length() == 0)
		{
			DialogUtils.showMessage(getActivity(), errorTextId, -1);
			return false;
		}
		return true;
	}

	/**
	 * Checks run in screen order and stop at the first failure, so each tap shows one message. For
	 * example, an empty city together with a bad email reports only the city.
	 */
	private boolean validateInputs()
	{
		if (!requireFilled(streetInput, R.string.error_street_missing))
		{
			return false;
		}

		if (!requireFilled(cityInput, R.string.error_city_missing))
		{
			return false;
		}

		// Spinner entries come from a string array, so the cast holds; an empty selected entry
		// counts as a missing province.
		String province = (String) provinceSpinner.getSelectedItem();
		if (province.length() == 0)
		{
			DialogUtils.showMessage(getActivity(), R.string.error_province_missing, -1);
			return false;
		}

		// A postal code rejected by DialogUtils.isValidPostalCode is reported with the
		// error_postal_code_missing message.
		if (!DialogUtils.isValidPostalCode(postalCodeInput.getText()))
		{
			DialogUtils.showMessage(getActivity(), R.string.error_postal_code_missing, -1);
			return false;
		}

		if (!hasValidPhone(homePhoneInput, cellPhoneInput, R.string.error_valid_phone_missing))
		{
			return false;
		}

		// Email is checked twice: an empty field gets the missing message, and a non-empty one
		// failing isValidEmail gets the invalid message.
		if (!requireFilled(emailInput, R.string.error_email_missing))
		{
			return false;
		}
		if (!DialogUtils.isValidEmail(emailInput.getText()))
		{
			DialogUtils.showMessage(getActivity(), R.string.error_valid_email_missing, -1);
			return false;
		}

		// Group categories also require all five mailing fields, each with its own message.
		if (groupCategory)
		{
			if (!requireFilled(mailingStreetInput, R.string.mailing_option1_step1_street_missing))
			{
				return false;
			}
			if (!requireFilled(mailingCityInput, R.string.mailing_option1_step1_city_missing))
			{
				return false;
			}
			if (!requireFilled(mailingProvinceInput, R.string.mailing_option1_step1_province_missing))
			{
				return false;
			}
			if (!requireFilled(mailingCountryInput, R.string.mailing_option1_step1_country_missing))
			{
				return false;
			}
			if (!requireFilled(mailingPostalCodeInput, R.string.mailing_option1_step1_postal_code_missing))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Validation comes first so saveContactInfo never stores a rejected form; the analytics goal
	 * from the arguments is passed on with the BUY_PLAN step.
	 */
	View.OnClickListener nextListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (validateInputs())
			{
				saveContactInfo();
				PersonalInfoFragment.this.navigateToStep(PlanStep.BUY_PLAN,
						PersonalInfoFragment.this.getArguments().getString("analytics_goal"));
			}
		}
	};

	// At least one of the two phone numbers must have ten or more characters
	private boolean hasValidPhone(EditText homePhoneInput, EditText cellPhoneInput, int messageId)
	{
		// Lengths count every character, separators included. Example: home empty and cell
		// "416-555-0123" (12 characters) passes; home "5551234" (7) with cell empty fails and
		// shows messageId.
		if (((homePhoneInput.getText().length() != 0) && (homePhoneInput.getText().length() >= 10))
				|| ((cellPhoneInput.getText().length() != 0) && (cellPhoneInput.getText().length() >= 10)))
		{
			return true;
		}
		DialogUtils.showMessage(getActivity(), messageId, -1);
		return false;
	}

	@Override
	protected String getScreenName()
	{
		return "Travel Contact Info";
	}

	@Override
	public String getTitleText()
	{
		return getString(R.string.FORM_TITLE_CONTACT_INFO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.inflateStepView(inflater, R.layout.fragment_personal_info,
				container, PlanStep.PERSONAL_INFO);

		PBCPlanManager pbcPlanManager = PBCPlanManager.INSTANCE;
		// Type 2 marks a group category; the flag is set here, before the listener can ever run
		// validateInputs or saveContactInfo.
		groupCategory = (pbcPlanManager._currentCategory.getType() == 2);

		if (groupCategory)
		{
			v.findViewById(R.id.mailingHeaderRow).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.titleText)).setText(R.string.FORM_TITLE_REVIEW_CONTACT_INFO);
		}

		// Mailing inputs are looked up for every category because their filters are set
		// unconditionally below.
		mailingStreetInput = (EditText) v.findViewById(R.id.mailingStreet);
		mailingCityInput = (EditText) v.findViewById(R.id.mailingCity);
		mailingProvinceInput = (EditText) v.findViewById(R.id.mailingProvince);
		mailingCountryInput = (EditText) v.findViewById(R.id.mailingCountry);
		mailingPostalCodeInput = (EditText) v.findViewById(R.id.mailingPostalCode);

		actionButton = (Button) v.findViewById(R.id.actionButton);
		actionButton.setOnClickListener(nextListener);

		// Takes the first applicant of type 0; when none matches, applicant keeps its earlier
		// value, which is null on a fresh fragment.
		for (PBCPerson person : pbcPlanManager.getProfile()._applicants)
		{
			if (person.getType() == 0)
			{
				applicant = person;
				break;
			}
		}

		TextView firstNameText = (TextView) v.findViewById(R.id.firstName);
		TextView lastNameText = (TextView) v.findViewById(R.id.lastName);
		streetInput = (EditText) v.findViewById(R.id.street);
		cityInput = (EditText) v.findViewById(R.id.city);
		provinceSpinner = findProvinceSpinner(v);
		provinceSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
				R.color.caresnet_blue_cta_border), PorterDuff.Mode.SRC_ATOP);
		postalCodeInput = (EditText) v.findViewById(R.id.postalCode);
		homePhoneInput = (EditText) v.findViewById(R.id.homePhone);
		cellPhoneInput = (EditText) v.findViewById(R.id.cellPhone);
		emailInput = (EditText) v.findViewById(R.id.email);

		if (applicant != null)
		{
			if (applicant.getFirstName() != null)
			{
				firstNameText.setText(applicant.getFirstName());
			}
			if (applicant.getLastName() != null)
			{
				lastNameText.setText(applicant.getLastName());
			}

			// Only non-null stored values overwrite the fields, so missing ones keep the layout's
			// defaults.
			PBCContactInfo contactInfo = applicant.getContactInfo();
			if (contactInfo != null)
			{
				if (contactInfo.getStreet1() != null)
				{
					streetInput.setText(contactInfo.getStreet1());
				}
				if (contactInfo.getCity() != null)
				{
					cityInput.setText(contactInfo.getCity());
				}
				if (contactInfo.getProvince() != null)
				{
					// getPosition returns -1 for a province not among the spinner entries, in
					// which case the default selection is kept.
					int provinceIndex = ((ArrayAdapter) provinceSpinner.getAdapter()).getPosition(contactInfo.getProvince());
					if (provinceIndex >= 0)
					{
						provinceSpinner.setSelection(provinceIndex);
					}
				}
				if (contactInfo.getPostalCode() != null)
				{
					postalCodeInput.setText(contactInfo.getPostalCode());
				}
				if (contactInfo.getHomePhone() != null)
				{
					homePhoneInput.setText(contactInfo.getHomePhone());
				}
				if (contactInfo.getCellPhone() != null)
				{
					cellPhoneInput.setText(contactInfo.getCellPhone());
				}
				if (contactInfo.getEmail() != null)
				{
					emailInput.setText(contactInfo.getEmail());
				}
			}
		}
		// On non-tablets the contact info row is made horizontal; tablets keep the layout's own
		// orientation.
		if (!isTablet())
		{
			((LinearLayout) v.findViewById(R.id.contactInfoRow)).setOrientation(LinearLayout.HORIZONTAL);
		}

		// Every text field gets the control character filter; street and city fields, mailing ones
		// included, are also capped at the txtlen_street length, while province, country and
		// postal code fields get no length cap here.
		mailingStreetInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter,
				new InputFilter.LengthFilter(this.getResources().getInteger(R.integer.txtlen_street))});
		mailingCityInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter,
				new InputFilter.LengthFilter(this.getResources().getInteger(R.integer.txtlen_street))});
		mailingProvinceInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter});
		mailingCountryInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter});
		mailingPostalCodeInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter});

		streetInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter,
				new InputFilter.LengthFilter(getResources().getInteger(R.integer.txtlen_street))});
		cityInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter,
				new InputFilter.LengthFilter(getResources().getInteger(R.integer.txtlen_street))});
		postalCodeInput.setFilters(new InputFilter[] {AppUtils.controlCharFilter});

		return v;
	}
}
