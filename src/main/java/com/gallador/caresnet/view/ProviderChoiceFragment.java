package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.claims.ClaimManager;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionBenefit;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionExpenseType;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the saved providers of the benefit selected in ClaimManager, filtered by plan type and by
 * the expense type's search flags. Picking a row stores it in ClaimManager and notifies the parent
 * activity through ProviderSelectionListener.
 */
public class ProviderChoiceFragment extends BasePBCFragment {

	public ProviderChoiceFragment(PBCClaimSubmissionExpenseType r_expenseType) {
		expenseType = r_expenseType;
	}

	/** Interface containing callbacks made to parent activity. */
	public interface ProviderSelectionListener {
		/**
		 * Notifies the parent activity that the user has made a new provider selection and the
		 * provider selection UI should dismiss and the expense submission flow should continue.
		 */
		void onProviderSelected();

		/**
		 * Notifies the parent activity that the user has made a new pharmacy selection and the
		 * pharmacy selection UI should dismiss and the expense submission flow should continue.
		 */
		void onPharmacySelected();
	}

	private ListView listView;
	private ProviderAdapter adapter;
	private ProviderSelectionListener listener;
	private String planType;
	private PBCClaimSubmissionExpenseType expenseType;

	/**
	 * A raw ArrayAdapter; every item is cast to PBCClaimSubmissionProvider when read.
	 */
	private class ProviderAdapter extends ArrayAdapter {

		private List providers;
		private final int layoutResId = R.layout.provider_list_item;
		/**
		 * Reassigned on every getView call, so it only refers to the views of the row being bound.
		 */
		private ProviderViewHolder holder;

		public ProviderAdapter(Context context, List providers) {
			super(context, R.layout.provider_list_item, providers);
			this.providers = providers;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			/* Get the data for the current row. */
			final PBCClaimSubmissionProvider provider =
				(PBCClaimSubmissionProvider)providers.get(position);
			// True for an ExtendedHealth row with a non-empty practitioner id. planType may be
			// null, as onCreateView notes.
			final boolean extHealthManual = "ExtendedHealth".equals(planType) &&
				provider.getPractitionerId() != null &&
				!provider.getPractitionerId().isEmpty();

			final View row;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			if (convertView == null) {
				row = inflater.inflate(layoutResId, parent, false);
				holder = new ProviderViewHolder();

				// Initialize ViewHolder
				holder.nameView = row.findViewById(R.id.pharmacy_scroll_content);
				holder.iconView = row.findViewById(R.id.icon_checkbox);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ProviderViewHolder)row.getTag();
			}

			if (extHealthManual) {
				// For example, first name "F", last name "L", street "S" and city "C" show as "F L
				// - S C".
				holder.nameView.setText(String.format("%s %s - %s %s", provider.getFirstName(),
					provider.getLastName(), provider.getStreetAddress(), provider.getCity()));
			} else if(provider.getFirstName().trim().isEmpty() &&
				(provider.getLastName() == null || provider.getLastName().trim().isEmpty())) {
				// When both names are blank after trimming, the company name is shown. A null last
				// name counts as blank; the first name must be non-null, since trim is called on it.
				holder.nameView.setText(provider.getCompanyName());
			} else {
				holder.nameView.setText(provider.getFirstName() + " " + provider.getLastName());
			}

			// Register a click event listener to select the provider.
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isBusy()) {
						return;
					}

					// The item is read by the position captured when the row was bound, so a
					// recycled row always selects the provider it currently shows.
					ClaimManager.INSTANCE.setSelectedProvider(
						(PBCClaimSubmissionProvider)getItem(position));
					dispatchSelection();
					dismiss();  // Dismiss this screen
				}
			});

			// Register the icon to open the provider in the add-provider dialog when allowed.
			boolean drugSearch = isSearchableType(planType) && !extHealthManual;

			// The edit icon needs a searchable plan type and a row without a practitioner id. It
			// is also hidden when only provider search is on, meaning a non-empty provider flag
			// and a null practitioner flag.
			if (drugSearch && expenseType.getProvSearchFlag() != null && !expenseType.getProvSearchFlag().isEmpty() && expenseType.getPracSearchFlag() == null) {
				drugSearch = false;
			}
			holder.iconView.setVisibility(drugSearch ? View.VISIBLE : View.GONE);
			if (drugSearch) {
				final boolean drugSearchFinal = drugSearch;
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (isBusy() || !drugSearchFinal) {
							return;
						}

						/* Shown as a dialog fragment. */
						DialogFragment dialog = PBCAddProviderDialogFragment.newInstance(
							(PBCClaimSubmissionProvider)getItem(position));
						dialog.setStyle(
							DialogFragment.STYLE_NO_FRAME,
							R.style.PBCProviderSearchDialog);
						dialog.show(
							getFragmentManager(),
							getString(R.string.submit_expense_add_provider_title));
					}
				});
			} else {
				holder.iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.dark_grey));
			}

			return row;
		}
	}

	static class ProviderViewHolder {
		private TextView nameView;
		private ImageView iconView;
	}

	/**
	 * Provider entries can be edited only for certain plan types.
	 * @param planType The plan type
	 * @return A flag indicating if the provider of the specified plan type can be edited
	 */
	private static boolean isSearchableType(String planType) {
		// A null plan type counts as not searchable. Matching is exact and case-sensitive.
		return planType != null &&
			!planType.equals("Drug") &&
			!planType.equals("Dental");
	}

	/**
	 * Supported plan types are what this app supports. These are currently Drug, ExtendedHealth,
	 * VisionCare, Dental and Psychology.
	 * @param planType The plan type
	 * @return A flag indicating whether the Provider choice interface should permit this type of plan.
	 */
	private static boolean isSupportedPlanType(String planType) {
		// A null or unlisted plan type is unsupported, and onCreateView then hides the info
		// layout.
		return planType != null && (
			planType.equals("Drug") ||
			planType.equals("ExtendedHealth") ||
			planType.equals("VisionCare") ||
			planType.equals("Dental") ||
			planType.equals("Psychology")
		);
	}

	/**
	 * Method to determine if the plan type is a pharmacy plan type.
	 * @param planType The plan type
	 * @return A flag indicating if the plan type is a pharmacy plan type
	 */
	private static boolean isPharmacyPlan(String planType) {
		return planType != null && planType.equals("Drug");
	}


	/**
	 * Dispatch the notification of a provider being picked.
	 */
	private void dispatchSelection() {
		// Only "Drug" goes to onPharmacySelected; every other value, including null, goes to
		// onProviderSelected.
		if (isPharmacyPlan(planType)) {
			listener.onPharmacySelected();
		} else {
			listener.onProviderSelected();
		}
	}

	/**
	 * Fragments recreated by the framework use this constructor, so in that case an empty expense
	 * type replaces the one given to the other constructor.
	 */
	public ProviderChoiceFragment() {
		super();
		expenseType = new PBCClaimSubmissionExpenseType();
	}

	/* Attaches the parent activity's listener to this fragment. */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent activity must implement ProviderSelectionListener. Otherwise the cast failure
		// is rethrown with a message that names the interface.
		try {
			listener = (ProviderSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ getString(R.string.error_msg_implement_interface)
				+ ProviderSelectionListener.class.getSimpleName());
		}
	}

	/**
	 * onCreateView(LayoutInflater, ViewGroup, Bundle)
	 *
	 * We will perform some initialization here based on ClaimManager's current state.
	 */
	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.fragment_provider_choice, container, false);

		/* Get the handles we need. */
		listView = root.findViewById(R.id.pharmacy_listView);
		ImageView closeButton = root.findViewById(R.id.einsurance_home_back_arrow);
		ImageView searchButton = root.findViewById(R.id.provider_searchbutton);
		LinearLayout info = root.findViewById(R.id.infoLayout);
		TextView notSupported = root.findViewById(R.id.unsupportedContentView);
		TextView description = root.findViewById(R.id.description);
		TextView header = root.findViewById(R.id.einsurance_action_bar_title);
		TextView infoText = root.findViewById(R.id.provider_maual_add_info_text);


		ClaimManager controller = ClaimManager.INSTANCE;
		PBCClaimSubmissionBenefit benefit = controller.getSelectedBenefit();
		// May be null; the null-safe checks below rely on this.
		planType = controller.getSelectedPlanType();

		/* Initialize the header and descriptions */
		if (benefit != null) {
			// The benefit name is compared with a string resource, so the match follows the
			// resource's value.
			if (getString(R.string.provider_choice_header_bodycare).equals(benefit.getName())) {
				header.setText(R.string.claim_submit_select_provider);
				description.setText(R.string.provider_choice_select_provider);
			} else {
				// Customize the header/description text based on field setting/plan type.
				if ("Dental".equals(planType)) {
					header.setText(R.string.claim_submit_select_optional_provider);
					description.setText(R.string.provider_choice_select_optional_provider);
				} else {
					header.setText(R.string.difference_between_provider_and_pharmacy);
					description.setText(R.string.provider_choice_select_optional_provider_or_pharmacy);
				}
			}

			/* Populate the pharmacy list view. */
			List<PBCClaimSubmissionProvider> providers = benefit.getProviders();
			// A benefit with no provider list is treated as having an empty one.
			if (providers == null) {
				providers = new ArrayList<>();
			}
			// Filter providers depending on whether practitioner search applies.
			if (planType != null && (planType.equals("ExtendedHealth") || planType.equals("Psychology"))) {
				// Practitioner search applies when both the category and the practitioner flag are
				// non-null. In that case only rows with a non-empty practitioner id are kept.
				if (expenseType != null && expenseType.getPractSearchCategory() != null && expenseType.getPracSearchFlag() != null) {
					infoText.setVisibility(View.VISIBLE);

					// Keep only providers that have a practitioner id.
					providers = providers.stream()
						.filter(provider -> provider.getPractitionerId() != null && !provider.getPractitionerId().isEmpty())
						.collect(Collectors.toList());
					// Sorted by last name, with nulls first and then natural case-sensitive order.
					// For example, "b", null, "A" becomes null, "A", "b".
					providers.sort(Comparator.comparing(PBCClaimSubmissionProvider::getLastName, Comparator.nullsFirst(Comparator.naturalOrder())));
				} else {
					if (expenseType.getProvSearchFlag() != null && !expenseType.getProvSearchFlag().isEmpty() && expenseType.getPracSearchFlag() == null) {
						// Only provider search is enabled, so show the info text.
						infoText.setVisibility(View.VISIBLE);
					}

					// Keeps only rows with a null practitioner id. A row whose id is an empty
					// string appears in neither this list nor the practitioner list.
					providers = providers.stream()
						.filter(provider -> provider.getPractitionerId() == null) // Only manual providers
						.collect(Collectors.toList());
					providers.sort(Comparator.comparing(PBCClaimSubmissionProvider::getLastName, Comparator.nullsFirst(Comparator.naturalOrder())));
				}

				// If there are saved providers for this plan type, show a
				// header above the list of providers.
				if (!providers.isEmpty()) {
					// The header is added only for ExtendedHealth or Psychology lists that still
					// have rows after filtering.
					TextView listHeader = new TextView(getContext());
					listHeader.setText(R.string.provider_search_saved_providers_header);
					listHeader.setPadding(50, 0, 0, 0);
					listView.addHeaderView(listHeader);
				}
			}

			// For all other plan types, the benefit's providers are shown unfiltered and in their
			// received order.
			adapter = new ProviderAdapter(getActivity(), providers);
			listView.setAdapter(adapter);
		}

		/* If selected benefit's plan type is not supported, disable all content. */
		if (!isSupportedPlanType(planType)) {
			// This check runs even when no benefit is selected.
			notSupported.setVisibility(View.VISIBLE);
			info.setVisibility(View.GONE);
		}

		// Register the close button.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isBusy()) {
					return;
				}

				dismiss();
			}
		});

		// Register the search button.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isBusy()) {
					return;
				}

				// Dental opens dental search. ExtendedHealth or Psychology with a non-empty
				// category opens the expense list when only provider search is on, and the claim
				// submit screen otherwise. Any other non-"Drug" type, including null, opens
				// add-provider. Only "Drug" opens pharmacy search.
				if (planType != null && planType.equals("Dental")) {
					// Search for a dental provider
					DialogFragment dialog = new PBCDentalProviderSearchFragment();
					dialog.setStyle(
						DialogFragment.STYLE_NO_FRAME,
						R.style.PBCProviderSearchDialog
					);
					dialog.show(getFragmentManager(), getString(R.string.provider_choice_search_for_dental_provider));
				}
				else if (planType != null && (
						(planType.equals("ExtendedHealth") || planType.equals("Psychology")) &&
						expenseType.getPractSearchCategory() != null &&
						!expenseType.getPractSearchCategory().isEmpty()) ) {
					// If there is a practitioner or provider type, then we'll do provider or practitioner search
					if (expenseType.getProvSearchFlag() != null && !expenseType.getProvSearchFlag().isEmpty() && expenseType.getPracSearchFlag() == null) {
						DialogFragment dialog = new ExpenseListFragment(expenseType);
						dialog.setStyle(
							DialogFragment.STYLE_NO_FRAME,
							R.style.PBCProviderSearchDialog
						);
						dialog.show(getFragmentManager(), getString(R.string.expense_list_title));
					} else {
						DialogFragment dialog = new ClaimSubmitFragment(expenseType);
						dialog.setStyle(
							DialogFragment.STYLE_NO_FRAME,
							R.style.PBCProviderSearchDialog
						);
						dialog.show(getFragmentManager(), getString(R.string.expense_list_title));
					}
				}
				else if (!isPharmacyPlan(planType)) {
					// Add provider.  This is a pop-up, so use dialog.
					DialogFragment dialog = new PBCAddProviderDialogFragment();
					dialog.setStyle(
						DialogFragment.STYLE_NO_FRAME,
						R.style.PBCProviderSearchDialog
					);
					dialog.show(getFragmentManager(), getString(R.string.claim_submit_add_provider));
				} else {
					DialogFragment dialog = new PBCPharmacySearchFragment();
					dialog.setStyle(
						DialogFragment.STYLE_NO_FRAME,
						R.style.PBCProviderSearchDialog
					);

					dialog.show(getFragmentManager(), getString(R.string.provider_choice_search_for_pharmacy));
				}
			}
		});

		return root;
	}

	/**
	 * Reloads the providers of the selected benefit and rebuilds the list.
	 */
	public void refreshProviders() {
		// Does nothing until onCreateView has created an adapter.
		if (adapter != null) {

			ClaimManager controller = ClaimManager.INSTANCE;
			PBCClaimSubmissionBenefit selectedBenefit = controller.getSelectedBenefit();
			controller.updateBenefitProviders(
				(PBCMainActivity)getActivity(),
				selectedBenefit,
				new ClaimManager.ErrorCallback() {
					@Override
					public void onComplete(PBCError[] errors) {
						if (errors == null) {
							// The callback can arrive later, and nothing is rebuilt if getActivity() returns
							// null by then.
							if (getActivity() != null) {
								List<PBCClaimSubmissionProvider> providers = controller.getSelectedBenefit().getProviders();
								if (providers == null) {
									providers = new ArrayList<>();
								}
								Bundle arguments = getArguments();
								if (planType != null && (planType.equals("ExtendedHealth") || planType.equals("Psychology"))) {
									// Without practitioner search, keep only manually added providers
									if (expenseType == null || expenseType.getPractSearchCategory() == null || expenseType.getPractSearchCategory().isEmpty() || expenseType.getPracSearchFlag() == null || arguments != null) {
										// Unlike onCreateView, an empty category or a non-null getArguments()
										// result also selects the manual-only list here.
										providers = providers.stream().filter(provider -> provider.getPractitionerId() == null).collect(Collectors.toList()); // Only manual providers
										providers.sort(Comparator.comparing(PBCClaimSubmissionProvider::getLastName, Comparator.nullsFirst(Comparator.naturalOrder())));
									} else {
										// Keep only providers that have a practitioner id.
										providers = providers.stream()
											.filter(provider -> provider.getPractitionerId() != null && !provider.getPractitionerId().isEmpty())
											.collect(Collectors.toList());
										providers.sort(Comparator.comparing(PBCClaimSubmissionProvider::getLastName, Comparator.nullsFirst(Comparator.naturalOrder())));
									}
								}

								adapter = new ProviderAdapter(
									getActivity(),
									providers);
								listView.setAdapter(adapter);
							}
						} else {
							showErrors(errors, null);
						}

					}
				}
			);
		}
	}

	/*
	 * Sizes the dialog window when this fragment is shown as a dialog.
	 */
	@Override
	public void onStart() {
		super.onStart();

		/* Get the underlying dialog object. */
		Dialog dialog = getDialog();
		if (dialog != null) {
			/*
			 * Set the desired width and height: get the window's
			 * attributes, set its size, and then put them back.
			 */
			if (!AppUtils.isLargeScreen(getActivity())) {
				// Only phones get a full-size window anchored to the bottom; the
				// rounded background is applied on every screen size.
				WindowManager.LayoutParams params =
					dialog.getWindow().getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.BOTTOM;
				dialog.getWindow().setAttributes(params);
			}
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_card_drawable);
		}
	}

	/*
	 * This screen has no title.
	 */
	@Override
	public String getTitleText() {
		// A null title is returned on purpose because this screen has no title text.
		return null;
	}

	@Override
	protected String getScreenName() {
		return "Choose Provider";
	}
}
