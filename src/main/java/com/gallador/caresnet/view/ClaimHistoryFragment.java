/*
 * Shows the member's claims in a grid whose header holds a date range, a sort spinner, a plan-type
 * spinner and a search box. Changing the dates or the plan type calls reloadClaims, which clears
 * the grid and asks AccountManager for claims; claimsCallback stores the full result in claims,
 * keeps the rows matching the search text and sorts them with the current sorter. Search edits
 * re-filter the stored list through filterClaims, and a sort choice re-sorts the shown list in
 * place through sortClaims. Tapping a row fetches that claim's details, and the submit button
 * fetches claim access and routes to terms, a print form, a deposit dialog or the submission flow.
 * After onPause, the next onCreateView keeps the dates and the loaded claims and only re-filters
 * them.
 */
package com.gallador.caresnet.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import app.claims.AccountManager;
import app.claims.ClaimManager;
import app.claims.ServerManager;
import app.dialog.ClaimDetailFragment;
import adapter.PlanTypeAdapter;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.certificate.PBCBenefits;
import com.gallador.caresnet.model.certificate.PBCClaim;
import com.gallador.caresnet.model.claim.PBCClaimAccess;
import com.gallador.caresnet.model.claim.PBCClaimSubmission;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.quote.DatePickerFragment;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.util.HeaderGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment instance outlives its views, so the choice fields below persist across view
 * re-creation while the view fields are replaced on each onCreateView.
 */
public class ClaimHistoryFragment extends BaseCaresnetFragment {

  private TextView startDateView, endDateView, emptyView;
  private SearchView searchView;
  private HeaderGridView gridView;

  /**
   * Set only by setupDatePickers, which runs on the first onCreateView; every later read assumes
   * that call happened.
   */
  private Calendar startDate, endDate;
  private DatePickerFragment startDialog, endDialog;
  /**
   * Reused by claimsCallback for each new load, so a sort choice also applies to later reloads.
   */
  private Comparator sorter = PBCClaim.DateSorter;

  private ClaimAdapter adapter;
  /**
   * Full list from the last successful load; filtering always starts again from this list.
   */
  private List claims = new ArrayList();
  /**
   * sortKey and planType hold display strings matched against the spinner entries; query keeps the
   * last search text so it can be put back into the new search view.
   */
  private String sortKey, planType, query = "";
  // paused: the view is being recreated, so the loaded claims are only filtered again
  private boolean healthSpendingAccount = false, paused, pendingFilter;

  /**
   * The arguments bundle is empty; the fragment takes no parameters.
   */
  public static ClaimHistoryFragment newInstance() {
    ClaimHistoryFragment f = new ClaimHistoryFragment();
    f.setArguments(new Bundle());
    return f;
  }

  @Override
  public String getActivityTitle() {
    return getString(R.string.title_claims);
  }

  @Override
  protected String getScreenName() {
    return "My Claims";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Reset so the plan spinner's first selection callback, which fires during setup, does not add
    // a second reload to the one started below.
    pendingFilter = false;

    View v = inflater.inflate(R.layout.fragment_claim_history, container, false);
    View headerView = inflater.inflate(R.layout.list_grid_header_claim, container, false);

    // Defaults apply only when the field is still null, so a re-created view restores the member's
    // earlier choices.
    if (sortKey == null) {
      sortKey = getString(R.string.title_service_date);
    }

    if (planType == null) {
      planType = getString(R.string.text_all);
    }

    startDateView = headerView.findViewById(R.id.claim_start_date);
    endDateView = headerView.findViewById(R.id.claim_end_date);
    Spinner sortBySpinner = headerView.findViewById(R.id.sort_by);
    Spinner planTypeSpinner = headerView.findViewById(R.id.plan_type);
    searchView = headerView.findViewById(R.id.claim_search);
    emptyView = v.findViewById(R.id.empty_view);
    gridView = v.findViewById(R.id.list_view);

    // Adding a header makes the grid return a HeaderGridWrapper from getAdapter, which is why
    // later code unwraps it to reach the ClaimAdapter.
    gridView.addHeaderView(headerView, null, false);

    // The field and the wrapped adapter are the same object; some methods use one path and some
    // the other.
    adapter = new ClaimAdapter(getActivity());
    gridView.setAdapter(adapter);

    // Large screens get three columns; phones keep the column count from the layout.
    if (AppUtils.isLargeScreen(getActivity())) {
      gridView.setNumColumns(3);
    }

    // On the first view the default range is set up and claims are requested; after a pause the
    // stored claims are only filtered into the new adapter.
    if (!paused) {
      setupDatePickers();
      reloadClaims();
    } else {
      filterClaims();
    }

    // Relies on startDate and endDate already being set by setupDatePickers.
    startDateView.setText(AppUtils.formatFullDate(startDate.getTime()));
    endDateView.setText(AppUtils.formatFullDate(endDate.getTime()));

    startDateView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        if (isViewBusy()) {
          return;
        }

        // Both pickers share one tag; the dialogs were created once in setupDatePickers and are
        // reused.
        startDialog.show(ClaimHistoryFragment.this.getFragmentManager(), "date-picker-dialog-fragment");
      }
    });

    endDateView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        if (isViewBusy()) {
          return;
        }

        endDialog.show(ClaimHistoryFragment.this.getFragmentManager(), "date-picker-dialog-fragment");
      }
    });

    // sortKey must equal one of these entries to be reselected; otherwise indexOfString falls back
    // to the first entry.
    final String[] sortByList = ClaimHistoryFragment.this.getResources().getStringArray(R.array.claim_sort_by_list);

    AccountManager accountManager = AccountManager.INSTANCE;

    // Copied into a new list, so the entries added or removed below do not change the
    // certificate's benefits list.
    List data = new ArrayList(accountManager.getCurrentCertificate().getBenefits());

    if (accountManager.getCurrentCertificate().getPolicyBenefits().hasHealthSpendingAccount()) {
      data.add(new PBCBenefits("HealthSpendingAccount"));
    }

    PBCBenefits allClaims = new PBCBenefits();
    allClaims.setPlanType(getString(R.string.text_all));

    // The All entry goes first unless an equal entry exists already; contains relies on
    // PBCBenefits.equals.
    if (!data.contains(allClaims)) {
      data.add(0, allClaims);
    }

    // The loop stops at the first VisionCare entry it removes. Each entry needs a non-null plan
    // type, or the equals call throws.
    int i = 0;
    while (i < data.size()) {

      if (((PBCBenefits) data.get(i)).getPlanType().equals("VisionCare")) {
        data.remove(i);
        break;
      }

      i++;
    }

    final ArrayAdapter sortBySpinnerAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item, sortByList);
    final PlanTypeAdapter planTypeSpinnerAdapter = new PlanTypeAdapter(getActivity(), data);

    sortBySpinner.setAdapter(sortBySpinnerAdapter);
    sortBySpinner.setSelection(indexOfString(sortKey, sortByList));
    sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        // sortKey ends up equal to the chosen string when it is in the list; the spinner's first
        // callback during setup also sorts.
        String choice = (String) sortBySpinnerAdapter.getItem(position);

        for (String option : sortByList) {

          if (option.equals(choice)) {
            sortKey = option;
          }
        }

        sortClaims();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    planTypeSpinner.setAdapter(planTypeSpinnerAdapter);
    // indexOfPlanType returns 0, the All entry, when the saved plan type is no longer offered.
    planTypeSpinner.setSelection(indexOfPlanType(planType, data));
    planTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        PBCBenefits choice = planTypeSpinnerAdapter.getItem(position);
        // Passed later with each claim-detail request, so details are fetched for the spending
        // account only when that entry is picked.
        healthSpendingAccount = choice.getPlanType().equals("HealthSpendingAccount");

        // planType becomes the matching entry's string, which reloadClaims sends as the plan
        // filter.
        for (PBCBenefits benefits : (List<PBCBenefits>) data) {

          if (choice.getPlanType().equals(benefits.getPlanType())) {
            planType = benefits.getPlanType();
          }
        }

        // the first selection happens while the view is set up and must not reload
        if (pendingFilter) {
          reloadClaims();
        }

        pendingFilter = true;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    searchView.setSubmitButtonEnabled(true);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String query) {

        // Saved for restoring the box; filterClaims itself reads the search view's current text.
        ClaimHistoryFragment.this.query = query;

        filterClaims();

        // Returning false leaves the search view's own handling of the change in place.
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {

        // Returning true marks the submit as handled; clearFocus takes focus away from the box.
        filterClaims();
        searchView.clearFocus();
        return true;
      }
    });

    v.findViewById(R.id.btn_submit_claim).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (isViewBusy()) {
          return;
        }

        // Three requests start together, but only the access request has a callback; its result
        // decides where the member goes next.
        showAlert(getString(R.string.action_loading));

        ClaimManager claimManager = ClaimManager.INSTANCE;

        claimManager.getClaimAccess(getContext(), claimAccessCallback);
        claimManager.getProviders(getContext(), null);
        claimManager.getDirectDepositInformation(getContext(), null);

        // Each tap starts a new, empty submission.
        claimManager.setCurrentSubmission(new PBCClaimSubmission());
      }
    });

    // Putting the saved text back with submit lets the search listeners re-filter the rebuilt
    // list.
    if (query != null) {
      searchView.setQuery(query, true);
    }

    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes any progress alert still shown when the fragment goes away.
    dismissProgress();
  }

  @Override
  public void onPause() {
    // Setting paused makes the next onCreateView keep the dates and the loaded claims instead of
    // resetting and reloading them.
    super.onPause();
    searchView.clearFocus();
    paused = true;
  }

  private void setupDatePickers() {

    // Default range: three months back from now until now, both carrying the current time of day.
    startDate = Calendar.getInstance();
    startDate.add(Calendar.MONTH, -3);

    endDate = Calendar.getInstance();

    // earliest start date that may be picked: two years and one month back
    final Calendar maxDate = Calendar.getInstance();
    // Calendar is lenient, so in January the month becomes -1 and reads back as December of the
    // year before; on the 10th of May in year Y, maxDate is the 10th of April in Y-2.
    maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 2);
    maxDate.set(Calendar.MONTH, maxDate.get(Calendar.MONTH) - 1);

    startDialog = DatePickerFragment.newInstance(startDate.getTime(), new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {

        // Clearing first sets the picked day at midnight; month is zero-based, as the picker
        // reports it.
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        // Compares year, then month, then day against maxDate, so only dates strictly before
        // maxDate count as too far back.
        boolean tooFarPast = year < maxDate.get(Calendar.YEAR);
        tooFarPast = tooFarPast || (year == maxDate.get(Calendar.YEAR) && month < maxDate.get(Calendar.MONTH));
        tooFarPast = tooFarPast || (year == maxDate.get(Calendar.YEAR) && month == maxDate.get(Calendar.MONTH) && day < maxDate
            .get(Calendar.DAY_OF_MONTH));

        // Checks run in order: future date, then after the end date, then too far back. On any
        // failure the picker is put back to the stored start and a message explains why; today's
        // midnight is not after now, so today passes.
        if (date.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
          updateDatePicker(startDialog, startDate);
          DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_invalid_date, R.string.dialog_error_start_future).show();
        } else if (date.getTimeInMillis() > endDate.getTimeInMillis()) {
          updateDatePicker(startDialog, startDate);
          DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_invalid_date, R.string.dialog_error_start_after_end).show();
        } else if (tooFarPast || tooFarPast || tooFarPast) {
          updateDatePicker(startDialog, startDate);
          DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_invalid_date, R.string.dialog_error_out_of_range).show();
        } else {

          // Clearing drops the time of day, so the new start is midnight of the chosen day.
          startDate.clear();
          startDate.set(Calendar.YEAR, year);
          startDate.set(Calendar.MONTH, month);
          startDate.set(Calendar.DAY_OF_MONTH, day);
          startDateView.setText(AppUtils.formatFullDate(startDate.getTime()));
          reloadClaims();
        }
      }
    });

    endDialog = DatePickerFragment.newInstance(endDate.getTime(), new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        Calendar startDay = Calendar.getInstance();
        startDay.clear();
        // The start is rebuilt at midnight because the default start carries the time of day;
        // picking that same day as the end (midnight, say, versus 14:30) would otherwise be
        // rejected.
        startDay.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        // End checks run in order: before the start day, then in the future; a rejection puts the
        // picker back to the stored end.
        if (date.getTimeInMillis() < startDay.getTimeInMillis()) {
          updateDatePicker(endDialog, endDate);
          DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_invalid_date, R.string.dialog_error_end_before_start).show();
        } else if (date.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
          updateDatePicker(endDialog, endDate);
          DialogHelper.showMessageDialog(getActivity(), R.string.dialog_title_invalid_date, R.string.dialog_error_end_future).show();
        } else {

          // The new end is midnight of the chosen day, so it can never be after now.
          endDate.clear();
          endDate.set(Calendar.YEAR, year);
          endDate.set(Calendar.MONTH, month);
          endDate.set(Calendar.DAY_OF_MONTH, day);
          endDateView.setText(AppUtils.formatFullDate(endDate.getTime()));
          reloadClaims();
        }
      }
    });
  }

  /**
   * Moves a picker back to the stored date so a rejected choice does not stay visible.
   */
  private void updateDatePicker(DatePickerFragment picker, Calendar date) {
    picker.getDatePicker2().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
  }

  private void reloadClaims() {

    // Runs only once the grid has an adapter. The visible list is emptied and pending GET requests
    // cancelled before a new request starts.
    if (gridView.getAdapter() != null) {

      ((ClaimAdapter) ((HeaderGridView.HeaderGridWrapper) gridView.getAdapter()).getWrappedAdapter()).clear2();
      ServerManager.INSTANCE.cancelRequests("GET");
      // Progress shown here is dismissed by claimsCallback about one second after the result
      // arrives.
      showAlert(null);

      // Uses the current plan type and date range; the result arrives in claimsCallback.
      AccountManager.INSTANCE.getRecentClaimHistory(getContext(), planType, startDate.getTime(), endDate.getTime(), claimsCallback);
    }
  }

  /**
   * Starts from the full stored list each time, so deleting search text brings back every claim. A
   * non-empty query keeps claims whose description contains it, ignoring case, so "dental" matches
   * "Dental Exam"; claims without a description are dropped.
   */
  private void filterClaims() {

    String query = searchView.getQuery().toString();
    adapter.setClaims(claims);

    if (query.isEmpty()) {
      emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
      return;
    }

    // The adapter was just given the stored list, so this reads that same list back through the
    // wrapper.
    List claims = ((ClaimAdapter) ((HeaderGridView.HeaderGridWrapper) gridView.getAdapter()).getWrappedAdapter()).getClaims();
    List filteredList = new ArrayList();

    for (Object claimObj : claims) {

      PBCClaim claim = (PBCClaim) claimObj;
      if (claim.getServiceDescription() != null && claim.getServiceDescription().toLowerCase().contains(query.toLowerCase())) {
        filteredList.add(claim);
      }
    }

    adapter.setClaims(filteredList);
    emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
  }

  /**
   * Only "Person" and "Service" pick other comparators; any other key, including the service-date
   * title, sorts by date.
   */
  private void sortClaims() {

    if (gridView.getAdapter() == null) {
      return;
    }

    switch (sortKey) {
      case "Person":
        sorter = PBCClaim.NameSorter;
        break;
      case "Service":
        sorter = PBCClaim.ServiceSorter;
        break;
      default:
        sorter = PBCClaim.DateSorter;
        break;
    }

    ClaimAdapter adapter = (ClaimAdapter) ((HeaderGridView.HeaderGridWrapper) gridView.getAdapter()).getWrappedAdapter();
    // Sorts the adapter's own list in place; when the adapter holds the stored list (after an
    // empty-query filter), the stored claims are reordered too.
    Collections.sort(adapter.getClaims(), sorter);
    adapter.notifyDataSetChanged();

    emptyView.setVisibility(this.adapter.isEmpty() ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns the first index whose entry equals query, or 0 when none does; query must not be null.
   */
  private int indexOfString(final String query, final String[] options) {

    for (int i = 0; i < options.length; i++) {
      if (query.equals(options[i])) {
        return i;
      }
    }

    return 0;
  }

  /**
   * Same lookup by plan type over PBCBenefits entries, falling back to 0.
   */
  private int indexOfPlanType(final String query, final List planTypes) {

    for (int i = 0; i < planTypes.size(); i++) {
      if (query.equals(((PBCBenefits) planTypes.get(i)).getPlanType())) {
        return i;
      }
    }

    return 0;
  }

  /**
   * Holds whatever list it is given without copying it, so callers that sort or change that list
   * change what the grid shows.
   */
  private class ClaimAdapter extends BaseAdapter {

    final int layoutId;
    final Context context;

    List claims;
    ViewHolder holder;

    ClaimAdapter(Context context, List data) {
      this.context = context;
      layoutId = R.layout.list_item_claim;
      claims = data;
    }

    ClaimAdapter(Context context) {
      this.context = context;
      layoutId = R.layout.list_item_claim;
      claims = new ArrayList();
    }

    /**
     * Replaces the list instead of emptying it, so a list shared with the fragment's claims field
     * keeps its contents.
     */
    void clear2() {
      claims = new ArrayList();
      notifyDataSetChanged();
    }

    List getClaims() {
      return claims;
    }

    void setClaims(List claims) {
      this.claims = claims;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return claims.size();
    }

    @Override
    public Object getItem(int position) {
      return claims.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids come from PBCClaim.hashCode.
      return ((PBCClaim) claims.get(position)).hashCode();
    }

    /**
     * Rows reuse recycled views through the tag; the holder field is overwritten on each call, so
     * it only describes the row being bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      PBCClaim claim = (PBCClaim) claims.get(position);
      LayoutInflater inflater = LayoutInflater.from(context);

      if (convertView == null) {

        convertView = inflater.inflate(layoutId, parent, false);

        holder = new ViewHolder();
        holder.titleView = convertView.findViewById(R.id.claim_service);
        holder.dateView = convertView.findViewById(R.id.claim_date);
        holder.nameView = convertView.findViewById(R.id.claim_member);
        holder.amountView = convertView.findViewById(R.id.claim_amount);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // The listener is set again on each bind so it captures this row's position.
      convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          if (isViewBusy()) {
            return;
          }

          // The item is looked up when tapped; its ids are sent as strings together with the
          // spending-account flag, and claimDetailsCallback handles the answer.
          PBCClaim item = (PBCClaim) getItem(position);

          showAlert(null);
          AccountManager.INSTANCE.getClaimDetails(
              getContext(), item.getClaimId(), String.valueOf(item.getClaimLineId()), String.valueOf(item.getClaimLineOrder()),
              String.valueOf(item.getClaimCOBOrder()), healthSpendingAccount, claimDetailsCallback);
        }
      });

      holder.titleView.setText(claim.getServiceDescription());
      holder.dateView.setText(AppUtils.formatFullDate(claim.getDateOfService()));
      holder.nameView.setText(claim.getCoveredLifeFirstName() + " " + claim.getCoveredLifeLastName());
      // Shows paid over claimed with two decimals; 12.5 and 40 become "$12.50/$40.00".
      String amounts = String.format("$%.2f/$%.2f", claim.getPaidAmount(), claim.getClaimedAmount());
      holder.amountView.setText(amounts);

      return convertView;
    }

    class ViewHolder {

      TextView titleView;
      TextView dateView;
      TextView nameView;
      TextView amountView;
    }
  }

  private final AccountManager.ResultCallback claimsCallback = new AccountManager.ResultCallback() {

    @Override
    public void onResult(Object result, PBCError[] errors) {
      handleClaims((List) result, errors);
    }

    public void handleClaims(List result, PBCError[] errors) {

      // On success the result must be non-null, or isEmpty throws; an empty result is replaced by
      // a new list. On error the grid stays as reloadClaims cleared it.
      if (errors == null) {

        claims = result;

        if (claims.isEmpty()) {
          claims = new ArrayList();
        }

        List filteredList = new ArrayList();

        // Claims without a description are skipped; an empty search text matches every other
        // claim.
        for (Object claimObj : result) {

          PBCClaim claim = (PBCClaim) claimObj;
          if (claim.getServiceDescription() == null) {
            continue;
          }

          if (claim.getServiceDescription().toLowerCase().contains(searchView.getQuery().toString().toLowerCase())) {
            filteredList.add(claim);
          }
        }

        // The grid keeps its adapter: a new one would detach the header, dropping the plan spinner's
        // pending layout report, and the member's first pick would be skipped in its place.
        ClaimHistoryFragment.this.adapter.setClaims(filteredList);
        emptyView.setVisibility(ClaimHistoryFragment.this.adapter.isEmpty() ? View.VISIBLE : View.GONE);

        // The current comparator is applied to the filtered rows shown in the grid.
        Collections.sort(ClaimHistoryFragment.this.adapter.getClaims(), sorter);
        ClaimHistoryFragment.this.adapter.notifyDataSetChanged();

      } else {
        showErrors(errors, null);
      }

      // The progress alert closes one second later on both the success and the error path; the
      // Handler posts to the looper of the thread running this callback.
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          dismissProgress();
        }
      }, 1000);
    }
  };

  private final AccountManager.ResultCallback claimDetailsCallback = new AccountManager.ResultCallback() {

    @Override
    public void onResult(Object result, PBCError[] errors) {
      handleClaimDetails((PBCClaim) result, errors);
    }

    public void handleClaimDetails(PBCClaim result, PBCError[] errors) {

      // Progress is dismissed before either the errors or the detail screen are shown.
      dismissProgress();

      if (errors != null) {
        showErrors(errors, null);
        return;
      }

      // The detail screen opens with a Done action.
      ClaimDetailFragment d = ClaimDetailFragment.newInstance(result);
      showFragment(d, true, getString(R.string.action_done));
    }
  };

  private final ClaimManager.ErrorCallback claimAccessCallback = new ClaimManager.ErrorCallback() {

    @Override
    public void onComplete(PBCError[] errors) {

      // Nothing is shown once the activity is no longer active.
      if (!AppUtils.isActivityActive(getActivity())) {
        return;
      }

      dismissProgress();

      dismissProgress();
      // Reads the access value ClaimManager kept from the request started by the submit button.
      PBCClaimAccess access = ClaimManager.INSTANCE.getClaimAccess();

      if (errors != null) {

        showErrors(errors, null);

      } else {

        // No access data leads to the terms screen. Otherwise: offline shows a short notice; with
        // e-claim access, pending receipt checks lead to a print prompt, no EEOB leads to a
        // three-button choice, unagreed terms lead to the terms screen, and otherwise the
        // submission flow opens. Without e-claim access, a paper-only print prompt is shown.
        if (access == null) {
          showDialog(SubmitClaimTermsFragment.newInstance(), true, "terms-and-conditions-fragment");
          return;
        }

        if (access.isEClaimOffline()) {

          Toast.makeText(getContext(), R.string.dialog_notify_offline, Toast.LENGTH_SHORT).show();

        } else if (access.hasEClaimAccess()) {

          if (access.getReceiptVerificationCount() > 0) {

            DialogHelper.showPositiveDialog(
                getActivity(), R.string.dialog_title_paper_only, R.string.dialog_ask_receipt_claim_form, R.string.action_print,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    showFragment(PrintableClaimFormFragment.newInstance(), true, "printable-claim-form-fragment");
                  }
                }).show();

          } else if (!access.isEEOB()) {

            // The dialog cannot be cancelled, so the member has to choose deposit details,
            // printing or cancel.
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tablet_choice_option, null, false);

            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(view);

            ((TextView) view.findViewById(R.id.title_dialog)).setText(R.string.dialog_title_allow_eeob);
            ((TextView) view.findViewById(R.id.text_message)).setText(R.string.dialog_ask_allow_eeob);
            dialog.setCancelable(false);

            Button depositInfo = (Button) view.findViewById(R.id.btn_deposit_info);
            Button claimForm = (Button) view.findViewById(R.id.btn_claim_form);
            Button cancel = (Button) view.findViewById(R.id.btn_cancel);

            depositInfo.setText(R.string.action_deposit_information);
            claimForm.setText(R.string.action_print);
            cancel.setText(R.string.action_cancel);

            claimForm.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                dialog.dismiss();

                AccountManager accountManager = AccountManager.INSTANCE;

                // The print form is opened straight away when registration info is already held;
                // otherwise it is fetched first with a loading alert and the form opens only if
                // that fetch succeeds.
                if (accountManager.getRegistrationInfo() == null) {

                  showAlert(getString(R.string.action_loading));
                  accountManager.getRegistrationInformation(getContext(), new AccountManager.ResultCallback() {

                    @Override
                    public void onResult(Object result, PBCError[] errors) {
                      handleRegistrationInfo((PBCRegistrationInfo) result, errors);
                    }

                    public void handleRegistrationInfo(PBCRegistrationInfo result, PBCError[] errors) {

                      dismissProgress();

                      if (errors == null) {
                        showFragment(PrintableClaimFormFragment.newInstance(), true, "printable-claim-form-fragment");
                      } else {
                        showErrors(errors, null);
                      }
                    }
                  });

                } else {
                  showFragment(PrintableClaimFormFragment.newInstance(), true, "printable-claim-form-fragment");
                }
              }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                dialog.dismiss();
              }
            });

            depositInfo.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                dialog.dismiss();

                // Large screens show the deposit screen on its own with the dialog theme; phones
                // go through showDialog.
                if (AppUtils.isLargeScreen(getActivity())) {

                  PBCChangeDirectDepositFragment f = PBCChangeDirectDepositFragment.newInstance(true);
                  // 1: dialog style without a title
                  f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog_Caresnet);
                  f.show(getFragmentManager(), "change-direct-deposit-fragment");

                } else {
                  PBCChangeDirectDepositFragment f = PBCChangeDirectDepositFragment.newInstance(true);
                  showDialog(f, true, "change-direct-deposit-fragment");
                }
              }
            });

            dialog.show();

          } else if (!access.isTermsAndConditionAgreed()) {

            showDialog(SubmitClaimTermsFragment.newInstance(), true, "terms-and-conditions-fragment");

          } else {

            // On large screens the host activity is cast to PBCMainActivity to show its submission
            // panel before the eligibility screen opens.
            if (AppUtils.isLargeScreen(getActivity())) {
              ((PBCMainActivity) getActivity()).showTabletSubmissionPanel();
            }

            showFragment(new PBCSubmitEligibilityFragment(), true, "submit-eligibility-fragment");
          }

        } else {

          DialogHelper.showPositiveDialog(
              getContext(), R.string.dialog_title_paper_only, R.string.dialog_ask_paper_only_claim_form, R.string.action_print,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  showFragment(PrintableClaimFormFragment.newInstance(), true, "printable-claim-form-fragment");
                }
              }).show();
        }
      }
    }
  };
}
