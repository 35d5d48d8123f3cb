package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionExpenseType;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.claims.ClaimManager;
import providers.ProviderResultsAdapter;

/**
 * Practitioner search (by postal code, last name and licence number). Picking a result adds it as
 * a provider and then calls onProviderSaved on the host activity. ExpenseListFragment is the same
 * search without the licence number.
 */
public class ClaimSubmitFragment extends BasePBCFragment {

  private static final String TAG = ClaimSubmitFragment.class.getCanonicalName();
  private static final String ARG_EXPENSE_TYPE = "EXPENSE_TYPE";

  private ListView resultsListView;
  private TextView emptyResultsView;
  private EditText postalCodeInput;
  private EditText lastNameInput;
  private EditText licenceInput;
  private ArrayAdapter resultsAdapter;

  /** Tells the host activity that a provider was added. */
  private Runnable providerAdded;

  /**
   * Used when the framework recreates the fragment; the expense type is then read back from the
   * arguments.
   */
  public ClaimSubmitFragment() {
    super();
  }

  public ClaimSubmitFragment(PBCClaimSubmissionExpenseType expenseType) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_EXPENSE_TYPE, expenseType);
    setArguments(args);
  }

  private PBCClaimSubmissionExpenseType getExpenseType() {
    return getArguments() != null ? (PBCClaimSubmissionExpenseType) getArguments().getSerializable(ARG_EXPENSE_TYPE) : null;
  }

  /**
   * Returns "" for null or empty input and when encoding fails, so the result is never null.
   */
  private String encodeQuery(String str) {
    if (str == null || str.isEmpty()) {
      return "";
    }

    try {
      return URLEncoder.encode(str.trim(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "UTF-8 is not supported!", e);
      return "";
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    providerAdded = hostCallback(activity);
  }

  /** What tells the host that a provider was added; the host must implement SubmitListener. */
  protected Runnable hostCallback(Activity activity) {
    try {
      return ((SubmitListener) activity)::onProviderSaved;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString() + getString(R.string.must_implement_text) +
          SubmitListener.class.getSimpleName()
      );
    }
  }

  /** The search fields above the results. */
  protected int searchLayout() {
    return R.layout.fragment_practitioner_search;
  }

  protected int titleResId() {
    return R.string.practitioner_search_title;
  }

  @Override
  protected String getScreenName() {
    return "Practitioner Search";
  }

  @Override
  protected String getTitleText() {
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainLayout = inflater.inflate(R.layout.pbc_fragment_claim_provider_list, container, false);
    // Not attached to the container, because it is added as a list header below.
    View searchHeader = inflater.inflate(searchLayout(), container, false);

    postalCodeInput = (EditText) searchHeader.findViewById(R.id.search_postal_code_input);
    lastNameInput = (EditText) searchHeader.findViewById(R.id.search_last_name_input);
    licenceInput = (EditText) searchHeader.findViewById(R.id.search_licence_input);
    emptyResultsView = (TextView) mainLayout.findViewById(R.id.empty_results_text);
    resultsListView = (ListView) mainLayout.findViewById(R.id.providers_list);

    searchHeader.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isBusy()) {
          return;
        }

        onSearchClicked();
      }
    });

    // The header is not selectable, so positions passed to the click listener always belong to a
    // result; they still count the header, hence getItemAtPosition.
    resultsListView.addHeaderView(searchHeader, null, false);

    resultsAdapter = new ProviderResultsAdapter(getActivity());
    resultsListView.setAdapter(resultsAdapter);
    resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parentView, View view, int position, long id) {
        if (isBusy()) {
          return;
        }

        showProgress(getString(R.string.please_wait_hellip));

        ClaimManager.INSTANCE.addProvider(getContext(),
            ClaimManager.INSTANCE.getSelectedBenefit().getProviderCategoryId(),
            (PBCClaimSubmissionProvider) resultsListView.getItemAtPosition(position),
            new ClaimManager.ErrorCallback() {
          @Override
          public void onComplete(PBCError[] errors) {
            if (providerAdded == null) {
              return;
            }
            hideProgress();
            if (errors == null) {
              providerAdded.run();
              dismiss();
            } else {
              showErrors(errors, null);
            }
          }
        });
      }
    });

    return mainLayout;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    providerAdded = null;
  }

  @Override
  public void onStart() {
    super.onStart();

    Dialog dialog = getDialog();
    if (dialog != null) {
      // On phones the dialog fills the window and sits at the bottom. Larger screens keep the
      // default size.
      if (!AppUtils.isLargeScreen(getActivity())) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
      }

      dialog.getWindow().setBackgroundDrawableResource(R.drawable.pbc_modal_background);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setTitle(titleResId());

      // Not cancelable and not canceled on touch outside.
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);

      // Set the title on the custom modal bar.
      View messageBar = view.findViewById(R.id.message_bar);
      messageBar.setVisibility(View.VISIBLE);

      TextView titleTextView = (TextView) view.findViewById(R.id.modal_title_textview);
      titleTextView.setText(titleResId());

      // The close button dismisses the dialog.
      View closeButton = view.findViewById(R.id.modal_close_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isBusy()) {
            return;
          }
          dismiss();
        }
      });
    }
  }

  private void onSearchClicked() {
    // Old results are cleared before the request, so an empty search shows none of them.
    resultsAdapter.clear();
    emptyResultsView.setVisibility(View.GONE);

    PBCClaimSubmissionExpenseType expenseType = getExpenseType();
    String category = encodeQuery(expenseType != null ? expenseType.getPractSearchCategory() : null);
    // The postal code is sent in upper case with all whitespace removed, as in the dental search.
    String postalCode = encodeQuery(postalCodeInput.getText().toString().toUpperCase().replaceAll("\\s+", ""));
    String lastName = encodeQuery(lastNameInput.getText().toString());
    // The provider search asks for no licence.
    String licence = licenceInput == null ? "" : encodeQuery(licenceInput.getText().toString());

    showProgress(getString(R.string.pbc_searching));

    // Arguments in URL order: category, postal code, last name, licence.
    ClaimManager.INSTANCE.searchHealthProviders(getContext(), category, postalCode, lastName, licence, new ClaimManager.ProvidersCallback() {
      @Override
      public void onProviders(List<PBCClaimSubmissionProvider> results, PBCError[] errors) {
        hideProgress();

        if (errors != null) {
          showErrors(errors, null);
        } else if (results.isEmpty()) {
          emptyResultsView.setVisibility(View.VISIBLE);
        } else {
          resultsAdapter.addAll(results);
        }
      }
    });
  }

  /**
   * The host activity must implement this. onAttach throws ClassCastException otherwise.
   */
  public interface SubmitListener {
    void onProviderSaved();

    void onProviderListChanged();
  }
}
