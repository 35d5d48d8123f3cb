/*
 * Shows a covered life's plan benefits as a searchable expandable list. Sections are the top
 * level, each child row is a benefit group, and each group row nests its own expandable list of
 * benefits. onCreateView reads the id and plan type from the arguments, adds a SearchView header
 * and asks AccountManager for the benefits. On success, the callback builds BenefitSectionAdapter
 * from the first returned plan. Search text goes through the adapter's SectionFilter, which
 * replaces the visible sections. Tapping a benefit either opens BenefitDetailFragment at once or
 * first fetches eligibility details and attaches the matching ones to the benefit's coverage
 * descriptions.
 */
package com.gallador.caresnet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.claims.AccountManager;
import app.dialog.BenefitDetailFragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCMainActivity;
import com.gallador.caresnet.model.benefits.PBCBenefit;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescription;
import com.gallador.caresnet.model.benefits.PBCBenefitEligibilityDetail;
import com.gallador.caresnet.model.benefits.PBCBenefitGroup;
import com.gallador.caresnet.model.benefits.PBCBenefitSection;
import com.gallador.caresnet.model.benefits.PBCPlanBenefits;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.PBCChildExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class PlanBenefitsFragment extends BaseCaresnetFragment {

  private ExpandableListView benefitsList;

  private SearchView searchView;

  private int coveredLifeId;

  private String planType;

  private TextView messageView;
  private TextView noResultsView;

  private ProgressBar progressBar;

  private BenefitSectionAdapter sectionAdapter;

  /**
   * onCreateView reads both argument keys, and getScreenName reads PLAN_TYPE as well.
   */
  public static PlanBenefitsFragment newInstance(int coveredLifeId, String planType) {
    PlanBenefitsFragment fragment = new PlanBenefitsFragment();
    Bundle b = new Bundle();
    b.putString("PLAN_TYPE", planType);
    b.putInt("COVERED_LIFE_ID", coveredLifeId);
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    planType = requireArguments().getString("PLAN_TYPE");

    coveredLifeId = requireArguments().getInt("COVERED_LIFE_ID");

    View root = inflater.inflate(R.layout.layout_plan_benefits, container, false);
    benefitsList = root.findViewById(R.id.benefits_list);

    AppUtils.isLargeScreen(requireContext());

    messageView = root.findViewById(R.id.message_view);
    noResultsView = root.findViewById(R.id.no_results_view);

    progressBar = root.findViewById(R.id.progress_bar);

    // The search view takes its layout params from benefitsList without being attached to it. It
    // is then added as a list header, so it scrolls with the rows.
    searchView = (SearchView) inflater.inflate(R.layout.select_search_view, benefitsList, false);

    benefitsList.setDividerHeight(0);

    benefitsList.addHeaderView(searchView);

    ((PBCMainActivity) requireActivity()).dismissProgressDialog();

    progressBar.setVisibility(View.VISIBLE);
    // sectionAdapter stays null until this callback succeeds, which is why both search listeners
    // check it for null.
    AccountManager.INSTANCE.getPlanBenefits(getContext(), coveredLifeId, planType, new AccountManager.ResultCallback() {
      @Override
      public void onResult(Object result, PBCError[] errors) {
        handleResult((List) result, errors);
      }

      public void handleResult(List plans, PBCError[] errors) {
        progressBar.setVisibility(View.GONE);
        // With no errors, only the first entry of the result is read; an empty list shows the
        // not-found message.
        if (errors == null) {
          // If the first plan's section list is empty, the not-found message shows and no adapter
          // is set.
          if (!plans.isEmpty() && !((PBCPlanBenefits) plans.get(0)).getBenefitSections().isEmpty()) {
            sectionAdapter = new BenefitSectionAdapter(((PBCPlanBenefits) plans.get(0)).getBenefitSections());
            benefitsList.setAdapter(sectionAdapter);
            messageView.setVisibility(View.GONE);
          } else {

            messageView.setText(R.string.plan_benefits_not_found);
            messageView.setVisibility(View.VISIBLE);
          }
        } else {
          // Error messages are joined with newlines after HTML is stripped; for example, "A" and
          // "<b>B</b>" become "A\nB". If any message equals VOLLEY_PAUSE_BYPASS, the method
          // returns before showing anything, including messages already gathered.
          StringBuilder sb = new StringBuilder();

          for (PBCError error : errors) {
            if (error.getMessage().equals("VOLLEY_PAUSE_BYPASS")) {
              return;
            }

            if (sb.length() > 0) {
              sb.append("\n");
            }

            sb.append(Html.fromHtml(error.getMessage()).toString());
          }

          // If every message is empty, the message view is left as it was.
          if (sb.length() > 0) {
            messageView.setText(sb.toString());
            messageView.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String s) {
        // Filtering runs on every keystroke, so the list narrows while the user types.
        if (sectionAdapter != null) {
          sectionAdapter.getFilter().filter(s);
        }

        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String s) {
        if (sectionAdapter != null) {
          sectionAdapter.getFilter().filter(s);
        }

        // On submit, the filter runs and the search field also gives up focus.
        searchView.clearFocus();

        return true;
      }
    });

    EditText searchTextView = searchView.findViewById(R.id.search_src_text);

    // The typeface is reset only if the search view's layout has a view with this id.
    if (searchTextView != null) {
      searchTextView.setTypeface(null, Typeface.NORMAL);
    }

    return root;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Focus is dropped from the search field when the fragment pauses.
    searchView.clearFocus();
  }

  @Override
  protected String getScreenName() {
    // Builds the screen name from the plan type; for example, "Dental" becomes "Dental Coverage".
    return getArguments().getString("PLAN_TYPE") + " Coverage";
  }

  @Override
  public String getActivityTitle() {
    return getString(R.string.app_title_benefits);
  }

  @Override
  public boolean shouldUpdateActionBar() {
    return false;
  }

  /**
   * Holds two lists. sections is the full data, and visibleSections is what the list shows; both
   * start as the same list. All position-based lookups go through visibleSections, so after a
   * search, positions refer to the filtered sections. expandedGroup records the one open section
   * so that opening another can close it.
   */
  public class BenefitSectionAdapter extends BaseExpandableListAdapter implements Filterable {

    private final List sections;

    private List visibleSections;

    private final SectionFilter filter;

    /**
     * -1 means that no section has been opened yet.
     */
    private int expandedGroup = -1;

    public BenefitSectionAdapter(List sections) {
      this.sections = sections;
      this.visibleSections = sections;

      filter = new SectionFilter();
    }

    @Override
    public PBCBenefitGroup getChild(int _sectionPos, int itemPos) {
      PBCBenefitSection section = (PBCBenefitSection) visibleSections.get(_sectionPos);
      PBCBenefitGroup setItem = section.getBenefitGroups().get(itemPos);
      return setItem;
    }

    @Override
    public long getChildId(int _sectionPos, int itemPos) {
      return itemPos;
    }

    @Override
    public PBCBenefitSection getGroup(int sectionPos) {
      PBCBenefitSection section = (PBCBenefitSection) visibleSections.get(sectionPos);

      return section;
    }

    /**
     * Each child row holds a nested PBCChildExpandableListView. A new BenefitGroupAdapter is set
     * on every bind, so a recycled row always shows the current group and not the one it last
     * held.
     */
    @Override
    public View getChildView(int _sectionPos, int itemPos, boolean lastItem, View view, ViewGroup parent) {
      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.row_plan_benefits_group, parent, false);
      }

      PBCChildExpandableListView itemsList = (PBCChildExpandableListView) view.findViewById(R.id.benefits_section_group_list);

      itemsList.setDividerHeight(0);

      itemsList.setAdapter(
          new BenefitGroupAdapter(((PBCBenefitSection) visibleSections.get(_sectionPos)).getBenefitGroups().get(itemPos))
      );

      return view;
    }

    @Override
    public int getChildrenCount(int sectionPos) {
      PBCBenefitSection section = (PBCBenefitSection) visibleSections.get(sectionPos);

      return section.getBenefitGroups().size();
    }

    @Override
    public Filter getFilter() {
      return filter;
    }

    @Override
    public int getGroupCount() {
      return visibleSections.size();
    }

    @Override
    public long getGroupId(int sectionPos) {
      return sectionPos;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
      // ex holds the expanded state the view showed before this bind. A newly inflated view takes
      // the current state, so it does not animate. A recycled view reads the state saved at the
      // end of its last bind.
      boolean ex = isExpanded;

      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.row_plan_benefits_section, parent, false);
      } else {
        // The previous expanded state is kept in the view's tag, so the indicator only animates on change
        ex = (boolean) view.getTag(R.id.layout_tag);
      }

      ((TextView) view.findViewById(R.id.section_title)).setText(((PBCBenefitSection) visibleSections.get(groupPosition)).getTitle());

      final TextView sectionDescription = view.findViewById(R.id.section_description);

      String categoryText = ((PBCBenefitSection) visibleSections.get(groupPosition)).getSectionDescription();
      if (!(categoryText == null || categoryText.isEmpty())) {
        sectionDescription.setText(categoryText);
      } else {
        sectionDescription.setText("");
      }

      // The description is hidden on each bind. It is made visible only in the branch where a
      // section changes from collapsed to expanded and has text.
      sectionDescription.setVisibility(View.GONE);

      ImageView indicatorView = (ImageView) view.findViewById(R.id.section_indicator);
      // Example: a recycled view tagged collapsed (ex false) that is now expanded rotates its
      // indicator from 0 to 45 degrees. The reverse change rotates it back. With no change, it
      // does not animate.
      if (isExpanded && !ex) {
        // The pivot is the indicator's current center in pixels. setFillAfter keeps the icon at
        // its final angle after the animation ends.
        RotateAnimation anim = new RotateAnimation(0.0f, 45.0f, indicatorView.getWidth() / 2, indicatorView.getHeight() / 2);
        anim.setDuration(250);
        anim.setFillAfter(true);
        indicatorView.startAnimation(anim);

        if (!(sectionDescription.getText() == null || sectionDescription.getText().length() == 0)) {
          sectionDescription.setVisibility(View.VISIBLE);
        }
      } else if (!isExpanded && ex) {
        RotateAnimation anim = new RotateAnimation(45.0f, 0.0f, indicatorView.getWidth() / 2, indicatorView.getHeight() / 2);
        anim.setDuration(250);
        anim.setFillAfter(true);
        indicatorView.startAnimation(anim);
      }

      // Saves the state drawn here so the next bind of this view can tell whether the expansion
      // changed.
      view.setTag(R.id.layout_tag, isExpanded);

      return view;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public boolean isChildSelectable(int sectionPos, int itemPos) {
      return true;
    }

    /**
     * Keeps at most one section open. For example, if section 0 is open and section 2 is expanded,
     * section 0 is collapsed and expandedGroup becomes 2.
     */
    @Override
    public void onGroupExpanded(int groupPos) {
      super.onGroupExpanded(groupPos);
      if (groupPos != expandedGroup && expandedGroup != -1) {
        benefitsList.collapseGroup(expandedGroup);
      }

      expandedGroup = groupPos;
    }

    /**
     * Holds the full section list, so each query starts from the unfiltered data and never from an
     * earlier result. Filter runs performFiltering off the main thread and publishResults on it.
     */
    private class SectionFilter extends Filter {

      final List sections;

      public SectionFilter() {
        this.sections = BenefitSectionAdapter.this.sections;
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResult = new FilterResults();

        // A null or empty query restores the full list.
        if (constraint == null || constraint.length() == 0) {
          filterResult.values = this.sections;
          filterResult.count = this.sections.size();
        } else {
          List filterItems = new ArrayList();

          // Matching is a case-insensitive substring test at three levels. A section whose title
          // matches is kept whole. Otherwise, a group whose title matches is kept whole.
          // Otherwise, only the matching benefits are kept, in a copied group. Example with the
          // query "vision": section "Dental", containing group "Exams" with benefits "Vision
          // Screening" and "Cleaning", becomes a copied "Dental" section holding a copied "Exams"
          // group with only "Vision Screening".
          for (PBCBenefitSection section : (List<PBCBenefitSection>) this.sections) {
            if (section.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
              filterItems.add(section);
            } else {
              List filterSections = new ArrayList();

              for (PBCBenefitGroup setItem : section.getBenefitGroups()) {
                if (setItem.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                  filterSections.add(setItem);
                } else {
                  List filterRows = new ArrayList();

                  for (PBCBenefit row : setItem.getBenefits()) {
                    if (row.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                      filterRows.add(row);
                    }
                  }

                  // A copy keeps the full group for later queries
                  if (filterRows.size() > 0) {
                    PBCBenefitGroup filteredItem = new PBCBenefitGroup();
                    filteredItem.setTitle(setItem.getTitle());
                    filteredItem.setSectionDescription(setItem.getSectionDescription());
                    filteredItem.setBenefits(filterRows);
                    filterSections.add(filteredItem);
                  }
                }
              }

              // A section with nothing matching at any level is dropped. Otherwise, a copy with
              // only the matching groups is added, so the original section stays whole.
              if (filterSections.size() > 0) {
                PBCBenefitSection filteredSection = new PBCBenefitSection();
                filteredSection.setTitle(section.getTitle());
                filteredSection.setSectionDescription(section.getSectionDescription());
                filteredSection.setBenefitGroups(filterSections);
                filterItems.add(filteredSection);
              }
            }
          }

          filterResult.values = filterItems;
          filterResult.count = filterItems.size();
        }

        return filterResult;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Swapping visibleSections and then notifying makes the list redraw from the filtered
        // data. A count of 0 shows the no-results view, and any other count hides it.
        BenefitSectionAdapter.this.visibleSections = (List) results.values;
        sectionAdapter.notifyDataSetChanged();

        // This is the empty view

        noResultsView.setVisibility(results.count == 0 ? View.VISIBLE : View.GONE);
      }
    }
  }

  /**
   * Feeds a nested list from a single benefit group. It has one header row, showing the group
   * title and description, and one child row per benefit in that group.
   */
  private class BenefitGroupAdapter extends BaseExpandableListAdapter {

    final PBCBenefitGroup group;

    public BenefitGroupAdapter(PBCBenefitGroup group) {
      this.group = group;
    }

    @Override
    public PBCBenefitGroup getGroup(int groupPos) {
      return this.group;
    }

    @Override
    public Object getChild(int _groupPos, final int itemPos) {
      return this.group.getBenefits().get(itemPos);
    }

    @Override
    public long getChildId(int _groupPos, int itemPos) {
      return itemPos;
    }

    @Override
    public View getChildView(int _groupPos, final int itemPos, boolean lastItem, View view, ViewGroup parent) {
      final PBCBenefit benefit = this.group.getBenefits().get(itemPos);

      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.row_plan_benefits_item, parent, false);
      }

      ((TextView) view.findViewById(R.id.item_title)).setText(benefit.getTitle());

      // The click listener is set again on each bind so that a recycled row opens the benefit at
      // its current position.
      view.setOnClickListener(v -> onBenefitClicked(itemPos, v));

      return view;
    }

    @Override
    public int getChildrenCount(int groupPos) {
      return this.group.getBenefits().size();
    }

    @Override
    public int getGroupCount() {
      return 1;
    }

    @Override
    public long getGroupId(int groupPos) {
      return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup parent) {
      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.row_plan_benefits_subgroup, parent, false);
      }

      ((TextView) view.findViewById(R.id.item_title)).setText(this.group.getTitle());

      TextView groupDescription = view.findViewById(R.id.subgroup_description);

      final String categoryText = this.group.getSectionDescription();
      if (!(categoryText == null || categoryText.isEmpty())) {
        ((TextView) view.findViewById(R.id.subgroup_description)).setText(categoryText);
      }

      groupDescription.setVisibility(View.GONE);

      ImageView indicatorView = (ImageView) view.findViewById(R.id.section_indicator);
      // Unlike the section adapter, this one keeps no record of the previous state. It runs the
      // rotation on every bind, pivoting around the icon's own center.
      if (isExpanded) {
        RotateAnimation anim = new RotateAnimation(0.0f, 45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(250);
        anim.setFillAfter(true);
        indicatorView.startAnimation(anim);

        // The description shows only when the group is expanded and its text view is not empty.
        if (!(groupDescription.getText() == null || groupDescription.getText().length() == 0)) {
          groupDescription.setVisibility(View.VISIBLE);
        }
      } else {
        RotateAnimation anim = new RotateAnimation(45.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(250);
        anim.setFillAfter(true);
        indicatorView.startAnimation(anim);
      }

      return view;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int itemPos) {
      return true;
    }

    /**
     * Taps are ignored while the view is busy. A benefit with eligibility details shows a progress
     * alert and fetches those details; applyEligibility then opens the detail dialog. Any other
     * benefit opens the detail at once.
     */
    private void onBenefitClicked(final int itemPos, View view) {
      if (isViewBusy()) {
        return;
      }

      final PBCBenefit benefit = group.getBenefits().get(itemPos);

      if (benefit.hasBenefitEligibilityDetails()) {
        showAlert(getString(R.string.plans_searching_tasks));

        AccountManager.INSTANCE.getPlanBenefitEligibility(getContext(), coveredLifeId, benefit.getBenefitID(), planType,
            (result, errors) -> applyEligibility(benefit, (List) result, errors));
      } else {
        BenefitDetailFragment dlg = BenefitDetailFragment.newInstance(benefit);

        // Large screens show the detail through showDialog; phones show it as a dialog
        // fragment with a tag.
        if (AppUtils.isLargeScreen(requireActivity())) {
          showDialog(dlg, true, getString(R.string.benefit_details_title));
        } else {
          dlg.show(getParentFragmentManager(), getString(R.string.benefit_details_tag));
        }
      }
    }

    /**
     * Each returned detail is matched to the benefit's coverage descriptions by rule sequence
     * number, rule type and struct id. The description stores these as strings and they are parsed
     * to ints. Example: a description with "3", "1" and "7" matches a detail with 3, 1 and 7. The
     * first match goes into an empty mBenefitDetails list. Further matches are added only when the
     * description's dental treatment site parses to more than 0.
     */
    private void applyEligibility(PBCBenefit benefit, List<PBCBenefitEligibilityDetail> result, PBCError[] errors) {
      dismissProgress();

      if (errors == null) {
        try {
          for (PBCBenefitEligibilityDetail detail : result) {
            for (PBCBenefitCoverageDescription description : benefit.getBenefitCoverageDescriptions()) {
              int id = Integer.parseInt(description.getRuleSequenceNumber());
              int type = Integer.parseInt(description.getRuleType());
              int id2 = Integer.parseInt(description.getStructID());

              if (detail.getRuleSequenceNumber() == id && detail.getRuleType() == type && detail.getStructID() == id2) {
                if (description.mBenefitDetails == null) {
                  description.mBenefitDetails = new ArrayList();
                }

                boolean hasDentalSites = (description.getDentalTreatmentSite() != null && Integer.parseInt(description.getDentalTreatmentSite()) >
                    0);

                if (description.mBenefitDetails.size() == 0 || hasDentalSites) {
                  description.mBenefitDetails.add(detail);
                }
              }
            }
          }

          BenefitDetailFragment dlg = BenefitDetailFragment.newInstance(benefit);

          // As in onBenefitClicked, large screens use showDialog and smaller ones show the
          // fragment with a tag.
          if (AppUtils.isLargeScreen(requireActivity())) {
            showDialog(dlg, true, getString(R.string.benefit_details_title));
          } else {
            dlg.show(getParentFragmentManager(), getString(R.string.benefit_details_tag));
          }
        } catch (NumberFormatException ex) {
        } catch (IllegalStateException ex) {
        }
      } else {
        // On error, the details are not matched and no dialog opens; the errors are shown instead.
        showErrors(errors, null);
      }
    }
  }

}
