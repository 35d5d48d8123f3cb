package com.gallador.caresnet.view;

import android.app.Activity;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionExpenseType;

/**
 * Health provider search (by postal code and name) for expense types with only the provider
 * search flag. Picking a result adds it as a provider and then calls onProviderChanged on the host
 * activity.
 */
public class ExpenseListFragment extends ClaimSubmitFragment {

  /**
   * Used when the framework recreates the fragment; the expense type is then read back from the
   * arguments.
   */
  public ExpenseListFragment() {
    super();
  }

  public ExpenseListFragment(PBCClaimSubmissionExpenseType expenseType) {
    super(expenseType);
  }

  @Override
  protected Runnable hostCallback(Activity activity) {
    try {
      return ((ExpenseSelectionListener) activity)::onProviderChanged;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          activity.toString() + getString(R.string.must_implement_text) +
          ExpenseSelectionListener.class.getSimpleName()
      );
    }
  }

  @Override
  protected int searchLayout() {
    return R.layout.fragment_health_provider_search;
  }

  @Override
  protected int titleResId() {
    return R.string.health_provider_search_title;
  }

  @Override
  protected String getScreenName() {
    return "Health Provider Search";
  }

  /**
   * The host activity must implement this. onAttach throws ClassCastException otherwise.
   */
  public interface ExpenseSelectionListener {
    void onProviderChanged();
  }
}
