/*
 * Shows the member's profile: an address block built from ClaimManager's cached address and
 * AccountManager's registration info, followed by one row per covered life. Covered lives come
 * from AccountManager's cache when present; otherwise a request is made, and its callback adds the
 * rows only if the fragment is still attached. Both paths drop lives whose status is 4 before
 * adding rows. When shown as a dialog, it can be closed by back, an outside tap or the cancel
 * button.
 */
package com.gallador.caresnet.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.claims.AccountManager;
import app.claims.ClaimManager;

public class PBCProfileSummaryFragment extends BasePBCFragment {
    @BindView(R.id.list)
    LinearLayout mList;
    @BindView(R.id.profile_address)
    TextView mProfileAddress;

    private void loadCoveredLives(final LayoutInflater inflater) {
        // The callback hides progress before checking isAdded, so progress is hidden even when the
        // fragment has already left.
        showProgress("Loading...");
        AccountManager.INSTANCE.getCoveredLives(getContext(), new AccountManager.ResultCallback<List<PBCCoveredLife>>() {
            @Override
            public void onResult(List<PBCCoveredLife> coveredLives, PBCError[] errors) {
                onCoveredLivesLoaded(coveredLives, errors);
            }

            public void onCoveredLivesLoaded(final List<PBCCoveredLife> coveredLives, PBCError[] errors) {
                PBCProfileSummaryFragment.this.hideProgress();
                // A late result after the fragment is removed is dropped, since addCoveredLifeRow
                // calls getString, which needs an attached fragment.
                if (!PBCProfileSummaryFragment.this.isAdded()) {
                    return;
                }
                if (errors == null) {
                    // A null list with no errors adds no rows and shows no error.
                    if (coveredLives != null) {
                        // Entries with status 4 are skipped, using the same filter that
                        // onCreateView applies to cached lives.
                        for (final PBCCoveredLife cl : coveredLives.stream().filter(new Predicate<PBCCoveredLife>() {
                            @Override
                            public boolean test(PBCCoveredLife life) {
                                return life.getStatus() != 4;
                            }
                        }).collect(Collectors.toList())) {
                            PBCProfileSummaryFragment.this.addCoveredLifeRow(cl, PBCProfileSummaryFragment.this.mList, inflater);
                        }
                    }
                    return;
                }
                PBCProfileSummaryFragment.this.showErrors(errors, null);
            }
        });
    }

    /**
     * Inflates one row without attaching it, fills in the name, relationship description and
     * formatted birth date, then appends it to parent, so rows appear in list order.
     */
    private void addCoveredLifeRow(PBCCoveredLife cl, LinearLayout parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.senior_details_layout, parent, false);
        TextView name = view.findViewById(R.id.seniorName);
        TextView relationship = view.findViewById(R.id.seniorRelationship);
        TextView birthdate = view.findViewById(R.id.seniorBirthdate);
        name.setText(cl.getDependantName());
        relationship.setText(getString(R.string.profile_relationship_text, cl.getRelationshipType().getDescription()));
        birthdate.setText(getString(R.string.profile_birthdate_text, AppUtils.formatFullDate(cl.getDateOfBirth())));
        parent.addView(view);
    }

    /**
     * Builds the address line by line: each non-null street line ends with a newline, then city,
     * province name and postal code share one line, then phone, then email; for example city
     * Halifax, province Nova Scotia and postal code B3H 1A1 give "Halifax, Nova Scotia B3H 1A1\n".
     */
    private String buildAddressText(PBCAddress a, PBCRegistrationInfo i) {
        StringBuilder sb = new StringBuilder();
        if (a != null) {
            if (a.getLine1() != null) {
                sb.append(a.getLine1());
                sb.append("\n");
            }
            if (a.getLine2() != null) {
                sb.append(a.getLine2());
                sb.append("\n");
            }
            if (a.getLine3() != null) {
                sb.append(a.getLine3());
                sb.append("\n");
            }
            if (a.getCity() != null) {
                sb.append(a.getCity());
            }
            if (a.getProvince() != null) {
                if (a.getCity() != null) {
                    sb.append(", ");
                }
                sb.append(a.getProvince().getName());
            }
            if (a.getPostalCode() != null) {
                // The space is added only when something precedes the postal code on this line, so
                // a postal code on its own has no leading space.
                if (a.getProvince() != null || a.getCity() != null) {
                    sb.append(" ");
                }
                sb.append(a.getPostalCode());
                sb.append("\n");
            } else {
                // The city line ends with a newline even without a postal code, so an address with
                // no city, province or postal code still yields a blank line here.
                sb.append("\n");
            }
            if (a.getPhoneNumber() != null) {
                sb.append(a.getPhoneNumber());
                sb.append("\n");
            }
        }
        if (i != null) {
            // The email is the last line and gets no trailing newline.
            sb.append(i.getEmailAddress());
        }
        return sb.toString();
    }

    public static PBCProfileSummaryFragment newInstance() {
        return new PBCProfileSummaryFragment();
    }

    @Override
    protected String getScreenName() {
        return "Profile Summary";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.profile_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_summary, container, false);
        // The address is set right away from cached values; only covered lives may need a request.
        ButterKnife.bind(this, view);
        PBCAddress a = ClaimManager.INSTANCE.getAddress();
        AccountManager au = AccountManager.INSTANCE;
        this.mProfileAddress.setText(buildAddressText(a, au.getRegistrationInfo()));
        Collection<PBCCoveredLife> coveredLives = au.getCachedCoveredLives();
        // Null means nothing is cached yet, so a request is made; an empty cached collection adds
        // no rows and makes no request.
        if (coveredLives == null) {
            loadCoveredLives(inflater);
        } else {
            for (final PBCCoveredLife cl : coveredLives.stream().filter(new Predicate<PBCCoveredLife>() {
                @Override
                public boolean test(PBCCoveredLife life) {
                    return life.getStatus() != 4;
                }
            }).collect(Collectors.toList())) {
                addCoveredLifeRow(cl, this.mList, inflater);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Cancelable by an outside tap; the back key is handled by the key listener below.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(getTitleText());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Handles only the back key on release and consumes it. Unlike the cancel button, it does not check isBusy(). Other
                    // keys pass through.
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    PBCProfileSummaryFragment.this.dismiss();
                    return true;
                }
            });
            view.findViewById(R.id.backContainer).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.toolbar_title)).setText(getTitleText());
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PBCProfileSummaryFragment.this.isBusy()) {
                        PBCProfileSummaryFragment.this.dismiss();
                    }
                }
            });
        }
    }
}
