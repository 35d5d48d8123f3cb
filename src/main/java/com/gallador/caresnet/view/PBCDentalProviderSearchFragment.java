/*
 * Lets the user look up dental providers by name and location in a list whose header holds the
 * search form. Tapping a result adds it as a provider and notifies the host activity. The host
 * must implement ProviderAddedListener; this is checked in onAttach, and the listener is cleared
 * in onDetach, after which add results are dropped. The Search button is enabled only once the
 * name exceeds five characters. A search normalises the name, URL-encodes both inputs and fills
 * either the adapter or the empty-results text.
 */
package com.gallador.caresnet.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.claims.ClaimManager;
import providers.ProviderResultsAdapter;

public class PBCDentalProviderSearchFragment extends BasePBCFragment {

  private static final String TAG = PBCPharmacySearchFragment.class.getCanonicalName();

  private ListView resultsListView;
  private TextView emptyResultsView;
  private EditText searchNameInput;
  private EditText searchLocationInput;
  private Button searchButton;
  private ArrayAdapter resultsAdapter;

  private ProviderAddedListener callback;

  /**
   * Returns an empty string for null or empty input; otherwise it trims and form-encodes as UTF-8,
   * so " North York " becomes "North+York". The catch branch also yields an empty string, so
   * callers never receive null.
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

  /**
   * Casting here makes a host without the interface fail as soon as the fragment attaches, not
   * later when a provider is added. The message is built from the activity's toString, a string
   * resource and the interface name.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception.
    try {
      callback = (ProviderAddedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString() + getString(R.string.claim_dentist_fragment_must_implement) +
          ProviderAddedListener.class.getSimpleName()
      );
    }
  }

  @Override
  protected String getScreenName() {
    return "Orthodontist Search";
  }

  @Override
  protected String getTitleText() {
    return null;
  }

  /**
   * Inflates two layouts: the list screen and the search form, which becomes the list's header so
   * it scrolls with the results. ButterKnife is bound to the form only, which is where the search
   * button's click binding is found.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainLayout = inflater.inflate(R.layout.pbc_fragment_claim_provider_list, container, false);
    View dentalSearch = inflater.inflate(R.layout.pbc_fragment_claim_dental_search, container, false);

    searchNameInput = (EditText) dentalSearch.findViewById(R.id.name_input);
    searchLocationInput = (EditText) dentalSearch.findViewById(R.id.location_input);
    emptyResultsView = (TextView) mainLayout.findViewById(R.id.empty_results_text);
    ImageView helpIcon = (ImageView) dentalSearch.findViewById(R.id.search_info);
    searchButton = (Button) dentalSearch.findViewById(R.id.search_button);
    resultsListView = (ListView) mainLayout.findViewById(R.id.providers_list);

    ButterKnife.bind(this, dentalSearch);

    searchNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        updateSearchButtonState();
      }
    });

    helpIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isBusy()) {
          return;
        }

        DialogHelper.showInfoDialog(getActivity(), null, Html.fromHtml(getText(R.string.pbc_dental_lookup_help).toString())).show();
      }
    });

    // The header is added before setAdapter; on older platform versions, adding a header after the
    // adapter is set is not allowed.
    resultsListView.addHeaderView(dentalSearch);

    resultsAdapter = new ProviderResultsAdapter(getActivity());
    resultsListView.setAdapter(resultsAdapter);
    resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parentView, View view, int position, long id) {
        if (isBusy()) {
          return;
        }

        showProgress(getString(R.string.please_wait_hellip));

        // getItemAtPosition is called on the ListView rather than the adapter because position
        // counts the header row, and the list maps it back to the adapter's item.
        ClaimManager.INSTANCE.addProvider(getContext(),
            2,
            (PBCClaimSubmissionProvider) resultsListView.getItemAtPosition(position),
            new ClaimManager.ErrorCallback() {
          @Override
          public void onComplete(PBCError[] errors) {
            // A null callback means the fragment detached while the request was running, so the
            // result is ignored.
            if (callback == null) {
              return;
            }
            // Null errors means success: progress is hidden, the host is told, and the dialog
            // closes. On errors the fragment stays open, so another result can be picked.
            if (errors == null) {
              hideProgress();
              callback.onProviderAdded();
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

    // Cleared so that callbacks from ClaimManager arriving late do not reach a detached activity.
    callback = null;
  }

  /**
   * Updates the state of the Search button based off of changes to the name filter.
   */
  public void updateSearchButtonState() {
    // Counts raw characters, spaces included: "SMITH" (5) leaves Search disabled, while "SMITHS"
    // (6) enables it.
    boolean searchEnabled = searchNameInput.getText().toString().length() > 5;
    searchButton.setEnabled(searchEnabled);
  }

  @Override
  public void onStart() {
    super.onStart();

    // getDialog is null when the fragment is shown as an embedded page, so these window changes
    // apply only in dialog mode.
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
      dialog.setTitle(R.string.dental_provider_search_title);

      // Not cancelable and not canceled on touch outside.
      dialog.setCancelable(false);
      // Together these stop Back and outside taps from closing the dialog, leaving the close
      // button as the way out.
      dialog.setCanceledOnTouchOutside(false);

      // Set the title on the custom modal bar.
      TextView titleTextView = (TextView) view.findViewById(R.id.modal_title_textview);
      titleTextView.setText(getTitleText());

      dialog.getWindow().setLayout(500, 500);

      // Set the title on the custom modal bar.
      View messageBar = view.findViewById(R.id.message_bar);
      messageBar.setVisibility(View.VISIBLE);

      titleTextView = (TextView) view.findViewById(R.id.modal_title_textview);
      titleTextView.setText(getTitleText());

      // The close button dismisses the dialog.
      View closeButton = view.findViewById(R.id.modal_close_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Ignored while a request is running, so the dialog is not dismissed mid-search or
          // mid-add.
          if (isBusy()) {
            return;
          }
          dismiss();
        }
      });
    }
  }

  @OnClick(R.id.search_button)
  protected void onDentalSearchClicked() {
    // Old results are cleared before the request, so an error or an empty reply leaves the list
    // empty rather than stale.
    resultsAdapter.clear();
    // Uppercases the name and removes all whitespace, so "ab cd efg" becomes "ABCDEFG". Writing it
    // back fires the TextWatcher, which re-checks the button against the shortened text.
    searchNameInput.setText(searchNameInput.getText().toString().toUpperCase().replaceAll("\\s+", ""));
    String name = encodeQuery(searchNameInput.getText().toString());
    String location = encodeQuery(searchLocationInput.getText().toString());

    showProgress(getString(R.string.pbc_searching));

    ClaimManager.INSTANCE.searchDentalProviders(getContext(), name, location, new ClaimManager.ProvidersCallback() {
      @Override
      public void onProviders(List results, PBCError[] errors) {
        // Hidden before the error check, so progress disappears on both paths.
        hideProgress();

        if (errors != null) {
          showErrors(errors, null);
          return;
        }

        // A null list is treated like an empty one and shows the empty-results text.
        if (results == null || results.isEmpty()) {
          emptyResultsView.setVisibility(View.VISIBLE);
        } else {
          emptyResultsView.setVisibility(View.GONE);
          resultsAdapter.addAll(results);
        }
      }
    });
  }

  /**
   * The host activity must implement this. onAttach throws ClassCastException otherwise.
   */
  public interface ProviderAddedListener {
    /**
     * Called once for each successful add, just before the fragment dismisses itself.
     */
    void onProviderAdded();
  }
}
