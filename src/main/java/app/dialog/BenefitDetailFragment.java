/*
 * Builds a scrollable detail view for one benefit passed in the fragment arguments, and sizes and
 * styles its dialog window when the fragment is shown as a dialog. onCreateView fills the title
 * and the optional HTML header and footer. It walks every coverage description and sends each
 * content item, by key, to a builder that inflates one row per key/value pairing into a shared
 * content layout. A "Tooltip" pairing adds no row; instead it reveals the info icon of the row
 * inflated just before it, which opens an info dialog with the tooltip text. After a description's
 * items, the first eligibility detail's status decides whether a horizontal eligibility list, a
 * usage bar or a status label is appended. All builders inflate against parentContainer, so they
 * rely on onCreateView having stored it first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.benefits.CoverageDescriptionStructType;
import com.gallador.caresnet.model.benefits.PBCBenefit;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescription;
import com.gallador.caresnet.model.benefits.PBCBenefitCoverageDescriptionItem;
import com.gallador.caresnet.model.benefits.PBCBenefitEligibilityDetail;
import com.gallador.caresnet.model.benefits.PBCItemPairing;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.view.BasePBCFragment;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.lucasr.twowayview.TwoWayView;

public class BenefitDetailFragment extends BasePBCFragment {
    /**
     * Set in onCreateView before any builder runs. Every row is inflated with this as parent and
     * attachToRoot false, so it only supplies layout params; the rows themselves are added to the
     * LinearLayout passed to each builder.
     */
    private ViewGroup parentContainer;
    private boolean isReady = false;

    /**
     * onCreateView and getScreenName read the benefit back under the same "BENEFIT_ITEM" key, so
     * that key must stay in step in all three places.
     */
    public static BenefitDetailFragment newInstance(PBCBenefit benefit) {
        BenefitDetailFragment fragment = new BenefitDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("BENEFIT_ITEM", benefit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each pairing inflates two rows from the same layout: a header-style row with its key text
     * hidden, and a plain row that shows HTML text. Only a "Normal" pairing adds them, plain row
     * first and then header row. "RNCTooltip" and "Tooltip" pairings light the icon of the
     * previous pairing's header row, and any other key adds nothing. For example, [Normal,
     * RNCTooltip] gives the text row, then a header row whose info icon opens the tooltip value.
     */
    private void addRnCPricingItems(LinearLayout layout, PBCBenefitCoverageDescriptionItem item) {

        ImageView tooltipView = null;
        List<PBCItemPairing> items = item.getValue().getContents();
        for (int i = 0; i < items.size(); i++) {
            final PBCItemPairing pairing = items.get(i);
            String key = pairing.getKey();

            // Header-style row: the spacer and key text are hidden and the header group and header
            // value are shown. Its info icon is the one a following tooltip pairing will use.
            View contentGroup =
                    getActivity().getLayoutInflater().inflate(R.layout.benefit_detail_content_string_item,
                            parentContainer, false);
            ImageView itemTooltipView = (ImageView) contentGroup.findViewById(R.id.infoTooltip);
            TextView pairingKeyView =
                    (TextView) contentGroup.findViewById(R.id.pairingKey);
            TextView headerView =
                    (TextView) contentGroup.findViewById(R.id.headerValue);
            View spacerView =
                    contentGroup.findViewById(R.id.contentSpacer);
            spacerView.setVisibility(View.GONE);
            View headerGroup =
                    contentGroup.findViewById(R.id.contentHeader);
            headerGroup.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            pairingKeyView.setVisibility(View.GONE);

            // Second copy of the same layout, used only for the pairing's text. Links in the HTML
            // become tappable through LinkMovementMethod.
            View normalContentGroup = getActivity().getLayoutInflater()
                    .inflate(R.layout.benefit_detail_content_string_item,
                            parentContainer, false);
            TextView normalStringItemView =
                    (TextView) normalContentGroup.findViewById(R.id.pairingKey);
            normalStringItemView.setMovementMethod(LinkMovementMethod.getInstance());

            // equals is called on the key, so every pairing key must be non-null.
            if (key.equals("Normal")) {
                normalStringItemView.setText(Html.fromHtml(pairing.getValue()));
                normalStringItemView.setMovementMethod(LinkMovementMethod.getInstance());
                normalContentGroup.findViewById(R.id.contentSpacer).setVisibility(View.GONE);
                layout.addView(normalContentGroup);
                layout.addView(contentGroup);
            } else if ((key.equals("RNCTooltip") || key.equals("Tooltip")) && tooltipView != null) {
                tooltipView.setVisibility(View.VISIBLE);
                tooltipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While the base fragment reports itself busy, a tap on the icon does
                        // nothing.
                        if (BenefitDetailFragment.this.isBusy()) return;
                        openPairingDialog(BenefitDetailFragment.this, pairing);
                    }
                });
            }

            // A tooltip entry attaches to the info icon of the preceding item.
            tooltipView = itemTooltipView;
        }
    }

    /**
     * Builds rows for claim-submission instructions. "Normal" sets plain text without HTML
     * parsing, "Spacer" shows the spacer and hides the line-break strip, and "HeaderLevel1" shows
     * bold text. "LineBreak" adds no row, and "Tooltip" lights the previous row's icon. Any other
     * key shows a toast naming the key and still adds the empty row.
     */
    private void addClaimMethodItems(LinearLayout layout,
                                     PBCBenefitCoverageDescriptionItem item) {

        ImageView tooltipView = null;
        List<PBCItemPairing> items = item.getValue().getContents();
        for (int i = 0; i < items.size(); i++) {
            final PBCItemPairing pairing = items.get(i);
            String key = pairing.getKey();

            View contentGroup =
                    getActivity().getLayoutInflater().inflate(R.layout.benefit_detail_content_string_item,
                            parentContainer, false);
            LinearLayout lineBreakLayout =
                    (LinearLayout) contentGroup.findViewById(R.id.llLineBreak);
            TextView pairingKeyView =
                    (TextView) contentGroup.findViewById(R.id.pairingKey);
            pairingKeyView.setMovementMethod(LinkMovementMethod.getInstance());
            ImageView itemTooltipView = (ImageView) contentGroup.findViewById(R.id.infoTooltip);
            View spacerView =
                    contentGroup.findViewById(R.id.contentSpacer);
            // The spacer starts hidden for every row; only the "Spacer" case turns it back on.
            spacerView.setVisibility(View.GONE);

            // A switch on a String throws NullPointerException when the key is null, so keys must
            // be present.
            switch (key) {
                case "Normal":
                    TextView normalStringItemView =
                            (TextView) contentGroup.findViewById(R.id.pairingKey);
                    normalStringItemView.setText(pairing.getValue());
                    layout.addView(contentGroup);
                    break;

                case "Spacer":
                    spacerView.setVisibility(View.VISIBLE);
                    lineBreakLayout.setVisibility(View.GONE);
                    layout.addView(contentGroup);
                    break;

                // No row is added, but this pairing's icon still becomes tooltipView for the next
                // pairing, because the assignment after the switch runs for every key.
                case "LineBreak":
                    break;

                // Item is an value wrapped or tipped some verbose text in a dialog.
                case "Tooltip":
                    // With no earlier pairing there is no icon to light, and the tooltip is
                    // dropped silently here.
                    if (tooltipView != null) {
                        tooltipView.setVisibility(View.VISIBLE);
                        tooltipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BenefitDetailFragment.this.isBusy()) return;
                                openPairingDialog(BenefitDetailFragment.this, pairing);
                            }
                        });
                    }
                    break;

                case "HeaderLevel1":
                    pairingKeyView.setTypeface(null, Typeface.BOLD);
                    pairingKeyView.setText(pairing.getValue());
                    layout.addView(contentGroup);
                    break;

                default:
                    // The toast is a visible marker for an unhandled key; the inflated row is
                    // added anyway, so a blank line stands in its place.
                    Toast.makeText(getActivity(),
                            "CLAIM SUBMISSION METHOD USE CASE NOT TAKEN CARE OF: "
                                    + key, Toast.LENGTH_SHORT).show();
                    layout.addView(contentGroup);
                    break;
            }

            // A tooltip entry attaches to the info icon of the preceding item.
            tooltipView = itemTooltipView;
        }
    }

    /**
     * Shared builder for the "DescriptionTemplate", "String", "CombinedLimit", "BCDSet" and
     * "PayAsHyperLink" items. "Normal" shows HTML text with the spacer hidden. "Tooltip" lights
     * the previous row's icon, or shows a toast if it is the first pairing. Any other key is
     * skipped with no row and no toast.
     */
    private void addStringItems(LinearLayout layout,
                                PBCBenefitCoverageDescriptionItem item) {

        ImageView tooltipView = null;
        List<PBCItemPairing> items = item.getValue().getContents();
        for (int i = 0; i < items.size(); i++) {
            final PBCItemPairing pairing = items.get(i);
            String key = pairing.getKey();

            View contentGroup =
                    getActivity().getLayoutInflater().inflate(R.layout.benefit_detail_content_string_item,
                            parentContainer, false);
            TextView pairingKeyView =
                    (TextView) contentGroup.findViewById(R.id.pairingKey);
            pairingKeyView.setMovementMethod(LinkMovementMethod.getInstance());
            ImageView itemTooltipView = (ImageView) contentGroup.findViewById(R.id.infoTooltip);

            switch (key) {
                case "Normal":
                    // Only "Normal" rows hide the spacer; no other case here adds a row, so the
                    // spacer's default state is never seen.
                    View normalSpacerView = contentGroup.findViewById(R.id.contentSpacer);
                    normalSpacerView.setVisibility(View.GONE);
                    pairingKeyView.setText(Html.fromHtml(pairing.getValue()));
                    layout.addView(contentGroup);
                    break;

                // Item is an value wrapped or tipped some verbose text in a dialog.
                case "Tooltip":
                    if (tooltipView != null) {
                        tooltipView.setVisibility(View.VISIBLE);
                        tooltipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BenefitDetailFragment.this.isBusy()) return;
                                openPairingDialog(BenefitDetailFragment.this, pairing);
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(),
                                "STRING USE CASE NOT TAKEN CARE OF: "
                                        + key, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

            // A tooltip entry attaches to the info icon of the preceding item.
            tooltipView = itemTooltipView;
        }
    }

    /**
     * Static bridge used by the anonymous click listeners, which pass BenefitDetailFragment.this,
     * to reach the private showPairingDialog.
     */
    static void openPairingDialog(BenefitDetailFragment pThis,
                                  PBCItemPairing pairing) {
        pThis.showPairingDialog(pairing);
    }

    /**
     * Before HTML parsing, the literal four-character text backslash-r-backslash-n is turned into
     * <br/>, so "A\r\nB" written out that way shows as two lines. Real carriage-return and newline
     * characters are left alone, and Html.fromHtml folds them into white space.
     */
    private void showPairingDialog(PBCItemPairing pairing) {
        String value = pairing.getValue();

        Dialog dialog = DialogHelper.showInfoDialog(getActivity(),
                getString(R.string.title_benefit_truncated_note),
                Html.fromHtml(value.replace("\\r\\n", "<br/>")));

        // The message view is looked up only after show(), when the dialog's content has been
        // created. The dialog must contain a TextView with android.R.id.message, or tv1 is null
        // and the next line throws.
        dialog.show();
        TextView tv1 = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns no title text; onCreateView writes the benefit title into the layout's own title
     * view instead.
     */
    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentContainer = container;

        // Unlike getScreenName, this does not check for missing arguments or a missing benefit, so
        // the fragment must be built through newInstance.
        final PBCBenefit benefit = (PBCBenefit) getArguments().getSerializable("BENEFIT_ITEM");
        String benefitTitle = benefit.getTitle();

        LinearLayout
                root = (LinearLayout) inflater.inflate(R.layout.benefit_detail, container, false);
        LinearLayout contentGroup =
                (LinearLayout) root.findViewById(R.id.benefitDetailContent);
        // The in-content title layout is shown and the title bar is hidden, so the title appears
        // inside the scrolling content.
        View benefitDetailTitleLayout = root.findViewById(R.id.benefitDetailTitleLayout);
        benefitDetailTitleLayout.setVisibility(View.VISIBLE);
        View benefitDetailTitleBar = root.findViewById(R.id.benefitDetailTitleBar);
        benefitDetailTitleBar.setVisibility(View.GONE);
        TextView benefitDetailTitle = (TextView) root.findViewById(R.id.benefitDetailTitle);
        benefitDetailTitle.setText(benefitTitle);

        String headerText = benefit.getBcdHeader();
        // An empty or null header leaves the header view in whatever visibility the layout gives
        // it. The footer below follows the same rule.
        if (headerText != null && !headerText.isEmpty()) {
            TextView header = root.findViewById(R.id.benefitDetailContentHeader);
            header.setText(Html.fromHtml(headerText));
            header.setMovementMethod(LinkMovementMethod.getInstance());
            header.setVisibility(View.VISIBLE);
        }

        List<PBCBenefitCoverageDescription>
                descriptions = benefit.getBenefitCoverageDescriptions();
        // Every description appends to the same contentGroup, so on-screen order follows the list
        // order of descriptions, then items, then pairings.
        for (int i = 0; i < descriptions.size(); i++) {
            PBCBenefitCoverageDescription description = descriptions.get(i);
            List<PBCBenefitEligibilityDetail> details =
                    description.mBenefitDetails;
            // Only the first eligibility detail is checked. When its status is 2, the whole
            // description is skipped, including its content items and any eligibility view.
            if (details != null && details.size() >= 1 && description.mBenefitDetails.get(0).getStatus() == 2) {
                continue;
            }
            List<PBCBenefitCoverageDescriptionItem>
                    items = descriptions.get(i).getContentItems();
            for (int j = 0; j < items.size(); j++) {
                String type = items.get(j).getKey();
                // Item keys pick a builder, and several keys share addStringItems. A null key
                // would throw here, as with the pairing switches.
                switch (type) {
                    case "SectionTitle":
                        addSectionTitleItems(contentGroup, items.get(j));
                        break;

                    case "DescriptionTemplate":
                        addStringItems(contentGroup, items.get(j));
                        break;

                    case "String":
                        addStringItems(contentGroup, items.get(j));
                        break;

                    case "CombinedLimit":
                        addStringItems(contentGroup, items.get(j));
                        break;

                    case "ClaimSubmissionMethod":
                        addClaimMethodItems(contentGroup, items.get(j));
                        break;

                    case "BCDSet":
                    case "PayAsHyperLink":
                        addStringItems(contentGroup, items.get(j));
                        break;

                    case "Tier":
                        addTierItems(contentGroup, items.get(j));
                        break;

                    case "RnCPricing":
                        addRnCPricingItems(contentGroup, items.get(j));
                        break;

                    default:
                        // An unknown item type only produces a toast with its key; nothing is
                        // added to the layout.
                        Toast.makeText(getActivity(),
                                "USE CASE NOT TAKEN CARE OF: "
                                        + type, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            // Only the first detail's status is checked. Statuses 1 and 6 add a list or a usage
            // bar, 10 and 11 add a status label, and any other status adds nothing after the
            // items.
            if (details != null && details.size() >= 1) {
                PBCBenefitEligibilityDetail detail = description.mBenefitDetails.get(0);
                if (detail.getStatus() == 1 || detail.getStatus() == 6) {
                    // The treatment-site value is parsed as an integer, with null read as 0. A
                    // non-numeric string throws NumberFormatException. For example, "3" shows
                    // every detail in the eligibility list, while "0" or null shows a usage bar
                    // for the first detail only.
                    int treatmentSites =
                            description.getDentalTreatmentSite() != null ?
                                    Integer.parseInt(description.getDentalTreatmentSite()) : 0;
                    if (treatmentSites > 0) {
                        addEligibilityList(contentGroup, description.mBenefitDetails);
                    } else {
                        // Unit-based descriptions show whole counts, and all others show currency
                        // amounts.
                        addUsageBar(detail, contentGroup, !description.isUnitBased());
                    }

                } else if (detail.getStatus() == 10 || detail.getStatus() == 11) {
                    // Built in code rather than inflated, so it gets default TextView styling plus
                    // the status background color.
                    TextView statusText = new TextView(getContext());
                    statusText.setBackgroundColor(getContext().getColor(R.color.pbcEbsaColor));
                    statusText.setText(detail.getStatusDescription());
                    statusText.setVisibility(View.VISIBLE);
                    contentGroup.addView(statusText);
                }
            }
        }

        String footerText = benefit.getBcdFooter();
        if (footerText != null && !footerText.isEmpty()) {
            TextView footer = (TextView) root.findViewById(R.id.benefitDetailContentFooter);
            footer.setText(Html.fromHtml(footerText));
            footer.setMovementMethod(LinkMovementMethod.getInstance());
            footer.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * Builds section-title rows. "Bold" shows bold HTML text, and "Tooltip" lights the previous
     * row's icon, or is ignored if it comes first. Any other key shows a toast and adds no row,
     * although its icon still becomes the tooltip target for the next pairing.
     */
    private void addSectionTitleItems(LinearLayout layout,
                                      PBCBenefitCoverageDescriptionItem
                                              item) {
        ImageView tooltipView = null;

        List<PBCItemPairing> items = item.getValue().getContents();
        for (int i = 0; i < items.size(); i++) {
            final PBCItemPairing pairing = items.get(i);
            String key = pairing.getKey();

            View contentGroup =
                    getActivity().getLayoutInflater().inflate(R.layout.benefit_detail_content_string_item,
                            parentContainer, false);
            TextView pairingKeyView =
                    (TextView) contentGroup.findViewById(R.id.pairingKey);
            pairingKeyView.setMovementMethod(LinkMovementMethod.getInstance());

            ImageView itemTooltipView = (ImageView) contentGroup.findViewById(R.id.infoTooltip);

            switch (key) {
                case "Bold":
                    pairingKeyView.setTypeface(null, Typeface.BOLD);
                    pairingKeyView.setText(Html.fromHtml(pairing.getValue()));
                    layout.addView(contentGroup);
                    break;

                // Item is an value wrapped or tipped some verbose text in a dialog.
                case "Tooltip":
                    if (tooltipView != null) {
                        tooltipView.setVisibility(View.VISIBLE);
                        tooltipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BenefitDetailFragment.this.isBusy()) return;
                                openPairingDialog(BenefitDetailFragment.this, pairing);
                            }
                        });
                    }
                    break;

                default:
                    Toast.makeText(getActivity(),
                            "SECTION TITLE USE CASE NOT TAKEN CARE OF: "
                                    + key, Toast.LENGTH_SHORT).show();
                    break;
            }

            // A tooltip entry attaches to the info icon of the preceding item.
            tooltipView = itemTooltipView;
        }
    }

    /**
     * Like addStringItems, but rows come from the title-contents layout and its titleContentsText
     * view. A tooltip with no earlier pairing and any unknown key both show the same toast;
     * neither adds a row.
     */
    private void addTierItems(LinearLayout layout, PBCBenefitCoverageDescriptionItem item) {

        ImageView tooltipView = null;
        List<PBCItemPairing> items = item.getValue().getContents();
        for (int i = 0; i < items.size(); i++) {
            final PBCItemPairing pairing = items.get(i);
            String key = pairing.getKey();
            View contentGroup =
                    getActivity().getLayoutInflater().inflate(R.layout.benefit_detail_title_contents,
                            parentContainer, false);
            TextView pairingKeyView =
                    (TextView) contentGroup.findViewById(R.id.titleContentsText);
            pairingKeyView.setMovementMethod(LinkMovementMethod.getInstance());
            ImageView itemTooltipView = (ImageView) contentGroup.findViewById(R.id.infoTooltip);
            switch (key) {
                case "Normal":
                    pairingKeyView.setText(Html.fromHtml(pairing.getValue()));
                    layout.addView(contentGroup);
                    break;

                // Item is an value wrapped or tipped some verbose text in a dialog.
                case "Tooltip":
                    if (tooltipView != null) {
                        tooltipView.setVisibility(View.VISIBLE);
                        tooltipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BenefitDetailFragment.this.isBusy()) return;
                                openPairingDialog(BenefitDetailFragment.this, pairing);
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(),
                                "STRING USE CASE NOT TAKEN CARE OF: "
                                        + key, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    Toast.makeText(getActivity(),
                            "STRING USE CASE NOT TAKEN CARE OF: "
                                    + key, Toast.LENGTH_SHORT).show();
                    break;
            }

            // A tooltip entry attaches to the info icon of the preceding item.
            tooltipView = itemTooltipView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Nothing is adjusted when getDialog() gives no dialog.
        if (dialog != null) {
            // On phones the dialog window is stretched to fill both dimensions. Larger screens
            // keep the default size. The background is applied in both cases.
            if (!AppUtils.isLargeScreen(getActivity())) {
                // The existing window attributes are changed and written back with setAttributes;
                // changing the returned object alone is not guaranteed to take effect.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
            }

            dialog.getWindow().setBackgroundDrawableResource(R.drawable.card_gradient);
        }
    }

    /**
     * Inflates a container holding a horizontal TwoWayView and fills it with one card per
     * eligibility detail, with an item margin of 6 between cards. The adapter gets the whole
     * details list, not just the first entry.
     */
    private void addEligibilityList(LinearLayout layout, List details) {
        View listContainer =
                requireActivity().getLayoutInflater().inflate(R.layout.eligibility_list,
                        parentContainer, false);

        TwoWayView eligibilityList = (TwoWayView) listContainer.findViewById(R.id.twl_me);
        EligibilityDetailAdapter adapter = new EligibilityDetailAdapter(getActivity(), details);
        eligibilityList.setAdapter(adapter);
        eligibilityList.setItemMargin(6);
        layout.addView(listContainer);
    }

    /**
     * Shows one eligibility detail as a progress bar with period, used and remaining labels. The
     * bar's max and progress are the amounts truncated to int, so an amount of 1500.75 with 300.9
     * used gives max 1500 and progress 300. The color ratio uses the untruncated doubles.
     */
    private void addUsageBar(
            PBCBenefitEligibilityDetail detail,
            LinearLayout layout, boolean paymentDenominated) {
        View usageLayout =
                requireActivity().getLayoutInflater()
                        .inflate(R.layout.usage_bar, parentContainer, false);

        // Canadian currency formatting, so 250.5 prints as "$250.50 used". In the unit branch, 3.0
        // prints as "3 used".
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
        double percentageUsed = detail.getUsedAmount() / detail.getAmount();

        ProgressBar bar =
                (ProgressBar) usageLayout.findViewById(R.id.pbUsage);
        bar.setMax((int) detail.getAmount());
        bar.setProgress((int) detail.getUsedAmount());
        TextView benefitPeriodAt = (TextView) usageLayout.findViewById(R.id.benefitPeriodAt);
        TextView usageAt = (TextView) usageLayout.findViewById(R.id.usageAt);
        TextView remainingAt = (TextView) usageLayout.findViewById(R.id.remainingAt);
        String bps = "Benefit Period: ";
        // The period label reads "Benefit Period: Lifetime" or "Benefit Period: <start> - <end>"
        // using AppUtils date formatting.
        if (detail.isLifeTimeFlag()) {
            bps += "Lifetime";
        } else {
            bps += (AppUtils.formatFullDate(detail.getBenefitPeriodStart()) + " - " + AppUtils.formatFullDate(detail.getBenefitPeriodEnd()));
        }
        benefitPeriodAt.setText(bps);

        if (paymentDenominated) {
            usageAt.setText(nf.format(detail.getUsedAmount()) + " used");
            remainingAt.setText(nf.format(detail.getRemainingAmount()) + " remaining");
        } else {
            usageAt.setText((int) detail.getUsedAmount() + " used");
            remainingAt.setText((int) detail.getRemainingAmount() + " remaining");
        }

        // usageDefault is the color used for any tier that neither branch below matches.
        bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.usageDefault)));
        usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.usageDefault));
        // For maximum-type tiers, using less is better. A ratio below 0.76 is green, 0.76 up to
        // below 0.91 is orange, and 0.91 or more is red. For example, 800 used of 1000 gives 0.8,
        // which is orange.
        if (detail.getTier() == CoverageDescriptionStructType.BenefitMaximum.getValue() ||
                detail.getTier() == CoverageDescriptionStructType.DollarMaximums.getValue()) {
            if (percentageUsed < 0.76) {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.green)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
            } else if (percentageUsed < 0.91) {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.orange)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange));
            } else {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.red)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
            }
        } else if (detail.getTier() == CoverageDescriptionStructType.ReimbursementPercentages.getValue() ||
                detail.getTier() == CoverageDescriptionStructType.CoPay.getValue() ||
                detail.getTier() == CoverageDescriptionStructType.Deductibles.getValue()) {
            if (percentageUsed > 0.75) {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.green)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
            } else if (percentageUsed > 0) {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.orange)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.orange));
            } else {
                bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.red)));
                usageAt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
            }
        }

        // Reaching the final tier overrides the color and numbers above: the bar is drawn full
        // (100 of 100) in green, the used label is hidden, and the remaining label shows the
        // final-tier text.
        if (detail.isFinalTierReached()) {
            bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.green)));
            bar.setMax(100);
            bar.setProgress(100);
            usageAt.setVisibility(View.GONE);
            remainingAt.setText(R.string.final_tier_reached);
        }


        if (detail.isFinalTierReached()) {
            bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.green)));
            bar.setMax(100);
            bar.setProgress(100);
            usageAt.setVisibility(View.GONE);
            remainingAt.setText("Final Tier Reached");
        }
        if (detail.isFinalTierReached()) {
            bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.green)));
            bar.setMax(100);
            bar.setProgress(100);
            usageAt.setVisibility(View.GONE);
            remainingAt.setText("Final Tier Reached");
        }
        if (detail.isFinalTierReached()) {
            bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.green)));
            bar.setMax(100);
            bar.setProgress(100);
            usageAt.setVisibility(View.GONE);
            remainingAt.setText("Final Tier Reached");
        }
        if (detail.isFinalTierReached()) {
            bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.green)));
            bar.setMax(100);
            bar.setProgress(100);
            usageAt.setVisibility(View.GONE);
            remainingAt.setText("Final Tier Reached");
        }


        layout.addView(usageLayout);
    }

    /**
     * Returns the benefit title, or null when there are no arguments or no benefit. Unlike
     * onCreateView, it checks both before reading.
     */
    @Override
    protected String getScreenName() {

        if (getArguments() == null) return null;
        PBCBenefit benefit =
                (PBCBenefit) getArguments().getSerializable("BENEFIT_ITEM");
        if (benefit != null) {
            return benefit.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Inner, non-static adapter, so getView can call the fragment's getString and requireActivity.
     * It binds each PBCBenefitEligibilityDetail to an eligibility_item row and reuses recycled
     * rows through a ViewHolder stored as the row's tag.
     */
    private class EligibilityDetailAdapter extends ArrayAdapter {
        final int resourceId;

        /**
         * Caches the row's child views so recycled rows skip findViewById. The static accessors
         * take the holder explicitly, and getView reads and writes the fields only through them.
         */
        private class ViewHolder {
            private TextView siteText;
            private TextView periodText;
            private TextView usedText;
            private TextView remainingText;
            private TextView nextDateText;
            private View usedGroup;
            private View remainingGroup;
            private View nextDateGroup;

            static TextView getNextDateText(ViewHolder pViewHolder) {
                return pViewHolder.nextDateText;
            }

            static void setNextDateText(ViewHolder pViewHolder, TextView pNextDateText) {
                pViewHolder.nextDateText = pNextDateText;
            }

            static View getNextDateGroup(ViewHolder pViewHolder) {
                return pViewHolder.nextDateGroup;
            }

            static void setNextDateGroup(ViewHolder pViewHolder, View pNextDateGroup) {
                pViewHolder.nextDateGroup = pNextDateGroup;
            }

            static TextView getRemainingText(ViewHolder pViewHolder) {
                return pViewHolder.remainingText;
            }

            static void setRemainingText(ViewHolder pViewHolder, TextView pRemainingText) {
                pViewHolder.remainingText = pRemainingText;
            }

            static View getRemainingGroup(ViewHolder pViewHolder) {
                return pViewHolder.remainingGroup;
            }

            static void setRemainingGroup(ViewHolder pViewHolder, View pRemainingGroup) {
                pViewHolder.remainingGroup = pRemainingGroup;
            }

            static TextView getSiteText(ViewHolder pViewHolder) {
                return pViewHolder.siteText;
            }

            static void setSiteText(ViewHolder pViewHolder, TextView pSiteText) {
                pViewHolder.siteText = pSiteText;
            }

            static TextView getUsedText(ViewHolder pViewHolder) {
                return pViewHolder.usedText;
            }

            static void setUsedText(ViewHolder pViewHolder, TextView pUsedText) {
                pViewHolder.usedText = pUsedText;
            }

            static View getUsedGroup(ViewHolder pViewHolder) {
                return pViewHolder.usedGroup;
            }

            static void setUsedGroup(ViewHolder pViewHolder, View pUsedGroup) {
                pViewHolder.usedGroup = pUsedGroup;
            }

            static TextView getPeriodText(ViewHolder pViewHolder) {
                return pViewHolder.periodText;
            }

            static void setPeriodText(ViewHolder pViewHolder, TextView pPeriodText) {
                pViewHolder.periodText = pPeriodText;
            }
        }

        /**
         * The same list given to ArrayAdapter. getView indexes it directly, so every element must
         * be a PBCBenefitEligibilityDetail or the cast fails.
         */
        final List details;
        /**
         * Reassigned on each getView call to the holder of the row being bound, so it is only
         * meaningful within that call.
         */
        ViewHolder viewHolder;

        EligibilityDetailAdapter(Context context,
                                 List details) {
            super(context, R.layout.eligibility_item, details);
            this.resourceId = R.layout.eligibility_item;
            this.details = details;
        }

        @Override
        public View getView(final int position,
                            View convertView, ViewGroup parent) {
            PBCBenefitEligibilityDetail detail = (PBCBenefitEligibilityDetail)
                    details.get(position);

            // New rows are inflated with no parent, so they get no layout params from the list.
            if (convertView == null) {
                convertView = requireActivity().getLayoutInflater()
                        .inflate(resourceId, null);

                // On phones, each card's minimum width is the screen width minus 64dp, rounded up
                // to whole pixels. For example, at density 2.0 on a 1080-pixel-wide screen that is
                // 1080 - 128 = 952. Large screens keep the layout's own width.
                Point deviceSize = new Point();
                requireActivity().getWindowManager().getDefaultDisplay().getSize(deviceSize);
                DisplayMetrics metrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float dp = 64;
                float fpixels = metrics.density * dp;
                int pixels = (int) Math.ceil(fpixels);
                if (!AppUtils.isLargeScreen(requireActivity())) {
                    convertView.setMinimumWidth(deviceSize.x - pixels);
                }

                // The new holder is created and assigned inside the first setter call. The
                // remaining setters fill the same holder, which is then tagged onto the row for
                // reuse.
                ViewHolder.setSiteText(viewHolder = new ViewHolder(), (TextView) convertView.findViewById(R.id.siteAt));
                ViewHolder.setPeriodText(viewHolder, (TextView) convertView.findViewById(R.id.periodAt));
                ViewHolder.setUsedText(viewHolder, (TextView) convertView.findViewById(R.id.usedAt));
                ViewHolder.setUsedGroup(viewHolder, convertView.findViewById(R.id.usedGroup));
                ViewHolder.setRemainingText(viewHolder, (TextView) convertView.findViewById(R.id.remainingAmountAt));
                ViewHolder.setRemainingGroup(viewHolder, convertView.findViewById(R.id.remainingGroup));
                ViewHolder.setNextDateGroup(viewHolder, convertView.findViewById(R.id.nextDateGroup));
                ViewHolder.setNextDateText(viewHolder, (TextView) convertView.findViewById(R.id.nextDateAt));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The site label is the treatmentSiteClick string, followed by " - " and the site
            // description when one is present.
            if (!TextUtils.isEmpty(detail.getDentalTreatmentSiteCodeDescription())) {
                ViewHolder.getSiteText(viewHolder).setText(getString(R
                        .string.treatmentSiteClick) + " - " + detail.getDentalTreatmentSiteCodeDescription());
            } else {
                ViewHolder.getSiteText(viewHolder).setText(getString(R
                        .string.treatmentSiteClick));
            }

            // Both branches set the visibility of the used and remaining groups, so a recycled row
            // never keeps a previous detail's state. Amounts are shown truncated to int, so 2.9
            // shows as 2.
            if (detail.isHasHistoryFlag()) {
                ViewHolder.getUsedGroup(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getRemainingGroup(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getUsedText(viewHolder).setText(String.valueOf((int) detail.getUsedAmount()));
                ViewHolder.getRemainingText(viewHolder).setText(String.valueOf((int) detail.getRemainingAmount()));

                // Even with history, a used amount of 0 shows the no-usage period text. Otherwise
                // the text is the lifetime string or a "start - end" date range.
                String periodString = (detail.getUsedAmount() > 0) ?
                        (detail.isLifeTimeFlag()) ? getString(R.string.eligibilityPeriodLifeTime) :
                                (AppUtils.formatFullDate(detail.getBenefitPeriodStart()) + " - " + AppUtils.formatFullDate(detail.getBenefitPeriodEnd())) : getString(R.string.eligibilityPeriodNoUsage);
                ViewHolder.getPeriodText(viewHolder).setText(periodString);
            } else {
                ViewHolder.getRemainingGroup(viewHolder).setVisibility(View.GONE);
                ViewHolder.getUsedGroup(viewHolder).setVisibility(View.GONE);
                ViewHolder.getPeriodText(viewHolder).setText(getString(R.string.eligibilityPeriodNoUsage));
            }

            // Made visible first because a recycled row may have had this group hidden by the
            // branch below.
            ViewHolder.getNextDateGroup(viewHolder).setVisibility(View.VISIBLE);
            // A next date that is now or past shows "ready" if anything remains, and hides the
            // group otherwise. A future date is shown formatted. getNextDate must not be null,
            // since compareTo is called on it.
            if (detail.getNextDate().compareTo(Calendar.getInstance().getTime()) <= 0) {
                if (detail.getRemainingAmount() > 0) {
                    ViewHolder.getNextDateText(viewHolder).setText(R.string.eligibilityReady);
                } else {
                    ViewHolder.getNextDateGroup(viewHolder).setVisibility(View.GONE);
                }
            } else {
                ViewHolder.getNextDateText(viewHolder).setText(AppUtils.formatFullDate(detail.getNextDate()));
            }
            return convertView;
        }
    }
}
