/*
 * Builds and checks the list of travellers for the current travel plan before the user moves on to
 * picking a package. onCreateView copies the profile's applicants into a working list and draws
 * one row per traveller into a main, child or adult container. The edit, add-child and
 * type-chooser buttons open showTravellerForm, which takes a date through showDatePicker and
 * writes the result back through validateAndSave. That save re-renders the rows and updates which
 * add buttons are shown. The form openers set travellerType, editingIndex and dateOfBirth, and the
 * validators and the save read them back, so only one form can safely be open at a time. The
 * action button checks completeness, age and category rules, stores the list in the profile,
 * resets the plans and navigates.
 */
package app.travel.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.core.content.ContextCompat;

import com.gallador.caresnet.R;
import com.gallador.caresnet.travel.data.PBCError;
import com.gallador.caresnet.travel.data.PBCPerson;
import com.gallador.caresnet.travel.data.PBCPlan;
import com.gallador.caresnet.travel.data.PBCPlanCategory;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCProfile;
import com.gallador.caresnet.util.DialogHelper;
import com.gallador.caresnet.view.ContactUsFragment;
import com.gallador.caresnet.view.HelpDialogFragment;

import travel.BaseTravelFragment;
import app.dialog.AgeRangeDialogFragment;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class AddTravellerFragment extends BaseTravelFragment implements OnDismissListener {

    /**
     * Read from the plan manager's current category in onCreateView. Its type and travel option
     * decide how dates of birth are validated in the picker and which age bands are checked on
     * continue.
     */
    private PBCPlanCategory planCategory;

    /**
     * Working list of PBCPerson entries, held as a raw list and cast on each read. Index 0 is
     * treated as the main applicant by validateAndSave and by the continue check. The list is
     * written to the profile only from the action button.
     */
    private ArrayList travellers;

    /**
     * Position in travellers of the person the open form edits, or -1 when the form adds a new
     * person. It is set by showTravellerForm and read by validateAndSave to choose between
     * replacing and appending.
     */
    private int editingIndex;

    /**
     * Type of the person in the open form: 1 from the add-child button, 2 or 3 from the type
     * chooser, or copied from an existing applicant. It indexes the titles array and selects both
     * the date constraint and the picker's upper bound.
     */
    private int travellerType;

    /**
     * Date picked for the open form. It is seeded from the applicant or reset to null each time a
     * form opens, so null means no date has been chosen yet.
     */
    private Date dateOfBirth;

    /**
     * Opens the type chooser. It is visible only while canAddAdult holds.
     */
    private View helpButton;

    /**
     * Visible only while the list has no type-1 traveller.
     */
    private View addChildButton;

    /**
     * The type chooser, kept so its button listeners can dismiss it and so setupTypeButtons can
     * look up its views.
     */
    private AlertDialog infoDialog;

    /**
     * Returns true only when the person is non-null, both names are non-null and not blank after
     * trimming, a date of birth is present and the gender flag is set. This result drives the form
     * title and blocks the continue action.
     */
    private boolean isPersonComplete(PBCPerson person) {
        if (person == null)
            return false;

        if (person.getFirstName() == null || person.getLastName() == null || person.getDateOfBirth() == null || !person.isGenderSet())
            return false;

        // Names made only of spaces count as missing.
        if ("".equals(person.getFirstName().trim()) || "".equals(person.getLastName().trim()))
            return false;

        return true;
    }

    @Override
    protected String getScreenName() {
        return "Add Traveller Details";
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddTravellerFragment.
     */
    public static AddTravellerFragment newInstance(String goal) {
        // The goal stored here is read back in the action button and passed on when navigating to
        // SELECT_PACKAGE.
        AddTravellerFragment fragment = new AddTravellerFragment();
        Bundle args = new Bundle();
        args.putString("analytics_goal", goal);
        fragment.setArguments(args);
        return fragment;
    }

    // Required empty public constructor
    public AddTravellerFragment() {
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_traveller);
    }

    /**
     * Every row is rebuilt after the removal because each row's edit and delete buttons carry
     * their list position as a tag. Entries after idx shift down by one, so stale tags would point
     * at the wrong person.
     */
    private void removeTraveller(int idx) {
        travellers.remove(idx);
        refreshTravellerList();
        updateButtonVisibility();
    }

    private void showInfoDialog() {
        // Inflates and shows the chooser for adding a traveller by type.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_traveller, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.add_traveller_message);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        infoDialog = builder.show();
        infoDialog.setCanceledOnTouchOutside(true);

        // This must run after builder.show(), because setupTypeButtons finds its buttons through
        // infoDialog.
        setupTypeButtons();
    }

    /**
     * Checks the form in a fixed order: first name, last name, gender, date of birth, then the age
     * rule for type 3. It stops at the first failure, shows a message and returns false so the
     * caller keeps the form open. On success it builds a fresh PBCPerson, replaces or appends it
     * in travellers and re-renders the rows.
     */
    private boolean validateAndSave(final Dialog dialog) {
        final RadioButton btnMale = (RadioButton) dialog.findViewById(R.id.btn_mr);
        final RadioButton btnFemale = (RadioButton) dialog.findViewById(R.id.btn_mrs);

        final PBCPerson person = new PBCPerson();

        String firstName = ((EditText) dialog.findViewById(R.id.txt_first_name)).getText().toString();
        person.setFirstName(firstName);
        // The name is stored first and then read back from the person for the blank check.
        if (person.getFirstName().trim().length() == 0) {
            DialogUtils.showConfirm(getActivity(), R.string.title_first_name_empty, R.string.msg_first_name_empty, false, null);
            return false;
        }

        String lastName = ((EditText) dialog.findViewById(R.id.txt_last_name)).getText().toString();
        person.setLastName(lastName);
        if (person.getLastName().trim().length() == 0) {
            DialogUtils.showConfirm(getActivity(), R.string.title_surname_empty, R.string.msg_surname_empty, false, null);
            return false;
        }

        if (!btnMale.isChecked() && !btnFemale.isChecked()) {
            // The keyboard is hidden before gender and date messages because neither field is
            // typed.
            DialogUtils.hideKeyboardForDialog(getActivity(), dialog);
            DialogUtils.showConfirm(getActivity(), R.string.title_gender_empty, R.string.msg_gender_empty, false, null);
            return false;
        }

        if (dateOfBirth == null) {
            DialogUtils.hideKeyboardForDialog(getActivity(), dialog);
            DialogUtils.showConfirm(getActivity(), R.string.title_age_incomplete, R.string.msg_age_incomplete, false, null);
            return false;
        }

        // Travellers of type 3 must be at least 30 days old
        if (travellerType == 3) {
            // Example: the cutoff is 30 days before now. A birth date 10 days ago is after the
            // cutoff, so compareTo is negative and the form is rejected.
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, -30);
            Date thirtyDaysAgo = today.getTime();
            if (thirtyDaysAgo.compareTo(dateOfBirth) < 0) {
                SpannableString spannableString = new SpannableString(getString(R.string.msg_invalid_url));
                Drawable helpIcon = ContextCompat.getDrawable(getActivity(), R.drawable.img_help);
                helpIcon.setBounds(0, 0, helpIcon.getIntrinsicWidth(), helpIcon.getIntrinsicHeight());
                // Puts the help icon over the first "@" in the message. The bounds are set to the
                // icon's intrinsic size so the span has a size to draw.
                spannableString.setSpan(new ImageSpan(helpIcon, DynamicDrawableSpan.ALIGN_BOTTOM), spannableString.toString().indexOf("@"), spannableString.toString().indexOf("@") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Dialog invalidChildEntryDialog = DialogHelper.showInfoDialog(getActivity(), getString(R.string.title_invalid_passport_number), spannableString);
                invalidChildEntryDialog.show();
                return false;
            }
        }

        // The earlier gender check has already returned when neither box is checked, so this is
        // always true here.
        person.setGenderSet(btnMale.isChecked() || btnFemale.isChecked());
        person.setIsMale(btnMale.isChecked());
        person.setDateOfBirth(dateOfBirth);
        person.setType(travellerType);

        // When the first entry is saved, or the list is empty, the main applicant's contact info
        // is copied over. Otherwise the replacement object would lose it.
        if (editingIndex == 0 || travellers.size() == 0) {
            PBCProfile profile = PBCPlanManager.INSTANCE.getProfile();
            if (profile.getMainApplicant() != null) {
                person.setContactInfo(profile.getMainApplicant().getContactInfo());
            }
        }
        // -1 appends a new person. Any other index replaces the entry in place.
        if (editingIndex >= 0) {
            travellers.set(editingIndex, person);
        } else {
            travellers.add(person);
        }

        refreshTravellerList();
        updateButtonVisibility();
        return true;
    }

    /**
     * Limits the picker to dates from 1 January 1870 up to today, or up to 19 years before today
     * for type 1. A picked date is stored and shown at once for type-2 categories, and only after
     * validateDateOfBirth passes for all others.
     */
    private void showDatePicker(final TextView dateText) {
        DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Selections arriving while navigation is locked are dropped.
                if (isNavigationLocked())
                    return;
                // The deprecated Date constructor counts years from 1900 and months from 0, which
                // matches the 0-based month that DatePicker reports. So year Y is passed as
                // Y-1900.
                Date d = new Date(year - 1900, month, day);
                boolean bAccept = true;

                // Type-2 categories accept any date inside the picker bounds here. Their age bands
                // are checked when the user continues.
                if (planCategory.getType() == 2) {
                    dateOfBirth = d;
                    dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                    dateText.setText(DialogUtils.formatDate(dateOfBirth));
                    return;
                }

                // validate.
                if (!validateDateOfBirth(d))
                    bAccept = false;

                if (bAccept) {
                    dateOfBirth = d;
                    dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
                    dateText.setText(DialogUtils.formatDate(dateOfBirth));
                }
            }
        };
        // For type 1 the latest allowed date is the start of the day exactly 19 years ago. For
        // every other type it is the start of today.
        DateTime max = (travellerType == 1 ? DateTime.now().minusYears(19) : DateTime.now()).withTimeAtStartOfDay();
        DialogUtils.showDatePicker(getParentFragmentManager(), dateOfBirth, (new DateTime().withDate(1870, 1, 1)).withTimeAtStartOfDay().toDate(), max.toDate(), callback);
    }

    /**
     * Tags the chooser's three buttons 1, 2 and 3 in the order child, adult, other. On a click the
     * value tag+1 gives child 2, adult 3 and other 4. A value of 4 opens a contact-us prompt
     * instead of a form. Otherwise travellerType becomes 2 or 3 and an empty form opens.
     */
    private void setupTypeButtons() {
        int[] ids = {R.id.dialog_btn_child, R.id.dialog_btn_adult, R.id.dialog_btn_other};

        for (int i = 0; i < 3; i++) {
            View typeButton = infoDialog.findViewById(ids[i]);
            typeButton.setTag(i + 1);
            typeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser is closed before either branch runs, so only one dialog remains
                    // on screen.
                    infoDialog.dismiss();
                    int i = (Integer) v.getTag() + 1;
                    if (i == 4) {
                        DialogHelper.showPositiveDialog(getActivity(), R.string.contact_us, R.string.add_other_message, R.string.label_contact_us, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContactUsFragment contactUsFragment = ContactUsFragment.newInstance();
                                contactUsFragment.show(getParentFragmentManager(), "contact-us-fragment");
                            }
                        }).show();
                    } else {
                        travellerType = (Integer) v.getTag() + 1;
                        showTravellerForm(-1);
                    }
                }
            });
        }
    }

    /**
     * idx -1 opens a form for a new person. If the list is also empty, the form is prefilled from
     * the profile's main applicant. Prefilling copies the type and date into the shared fields,
     * and a new form clears dateOfBirth so no date carries over from an earlier form.
     */
    private void showTravellerForm(int idx) {
        editingIndex = idx;
        PBCPerson applicant = idx >= 0 ? (PBCPerson) travellers.get(idx) : null;
        // This fallback applies only when no index was given and there are no travellers yet.
        if (applicant == null && travellers.size() == 0) {
            applicant = PBCPlanManager.INSTANCE.getProfile().getMainApplicant();
        }

        if (applicant != null) {
            travellerType = applicant.getType();
            dateOfBirth = applicant.getDateOfBirth();
        } else {
            dateOfBirth = null;
        }
        // Indexed by travellerType: 0 main, 1 adult, 2 child, 3 other.
        int[] titles = {R.string.traveller_main, R.string.traveller_adult, R.string.traveller_child, R.string.traveller_other};
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_traveller_detail, null);


        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        // A complete applicant gets the edit title and an incomplete one gets the new-form title.
        // The main traveller title is used unchanged in both cases.
        if (isPersonComplete(applicant)) {
            if (titles[travellerType] == R.string.traveller_main) {
                dialogTitle.setText(titles[travellerType]);
            } else {
                dialogTitle.setText(getString(R.string.title_edit_traveller, getString(titles[travellerType])));
            }
        } else {
            if (titles[travellerType] == R.string.traveller_main) {
                dialogTitle.setText(titles[travellerType]);
            } else {
                dialogTitle.setText(getString(R.string.title_new_traveller_form, getString(titles[travellerType])));
            }
        }
        // The analytics screen name always uses the new-form wording, even when editing.
        setAnalyticsScreen(getString(R.string.title_new_traveller_form, getString(titles[travellerType])));
        final TextView dateText = (TextView) view.findViewById(R.id.dob_text);
        // Without an applicant, the date label keeps the layout's placeholder text and colour.
        if (applicant != null) {
            dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
            dateText.setText(DialogUtils.formatDate(applicant.getDateOfBirth()));
        }
        View dobButton = view.findViewById(R.id.dob_button);
        dobButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateText);
            }
        });


        final EditText lastNameET = ((EditText) view.findViewById(R.id.txt_last_name));
        if (applicant != null) {
            lastNameET.setText(applicant.getLastName());
            ((EditText) view.findViewById(R.id.txt_first_name)).setText(applicant.getFirstName());
            // A radio button is checked only for a set gender. Otherwise both stay unchecked and
            // validateAndSave will ask for one.
            if (applicant.isGenderSet()) {
                ((RadioButton) view.findViewById(applicant.isMale() ? R.id.btn_mr : R.id.btn_mrs)).setChecked(true);
            }

        }
        lastNameET.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or an unspecified action on the last name field moves focus to the date
                // label and hides the keyboard. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    dateText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // A null listener is given here and replaced after show(). A builder listener would
        // dismiss the dialog on every press, while the replacement closes it only when validation
        // passes. getButton returns the button only once the dialog is shown.
        builder.setPositiveButton(R.string.ok, null);

        final AlertDialog dialog = builder.show();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask for confirmation before discarding the entered details.
                DialogHelper.showPositiveDialog(getActivity(), 0, R.string.cancel_entry_msg, R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface confirmDialog, int which) {
                        // Dismissing discards the typed details. The list is untouched because
                        // only validateAndSave writes to it.
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Touching outside is disabled so entered details are not lost by accident.
        dialog.setCanceledOnTouchOutside(false);

        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Closes the form only when validateAndSave succeeds, so a failed check leaves the entries
        // in place.
        posButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAndSave(dialog))
                    dialog.dismiss();
            }
        });
    }

    /**
     * Empties all three containers and hides the child and adult ones, while the main container
     * stays visible. Each traveller is then re-added, and addTravellerRow makes its container
     * visible again. Type 3 resolves to the adult container through getTypeContainer's else
     * branch.
     */
    private void refreshTravellerList() {
        LinearLayout ctn = getTypeContainer(0);
        ctn.removeAllViews();

        ctn = getTypeContainer(1);
        ctn.removeAllViews();
        ctn.setVisibility(View.GONE);

        ctn = getTypeContainer(3);
        ctn.removeAllViews();
        ctn.setVisibility(View.GONE);

        for (int i = 0; i < travellers.size(); i++) {
            PBCPerson traveller = (PBCPerson) travellers.get(i);
            addTravellerRow(traveller, i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PBCPlanManager pm = PBCPlanManager.INSTANCE;
        // The category is read once, at view creation.
        planCategory = pm._currentCategory;

        View view = inflateStepView(inflater, R.layout.fragment_add_traveller, container, PlanStep.ADD_TRAVELLER);

        addChildButton = view.findViewById(R.id.btn_add_child);
        helpButton = view.findViewById(R.id.btn_info);

        PBCProfile profile = pm.getProfile();
        // A separate list, so additions, removals and replacements reach the profile only through
        // setApplicants on continue.
        travellers = new ArrayList<>();
        travellers.addAll(profile.getApplicants());
        if (travellers.isEmpty()) {
            // An empty profile still gets one blank row, shown with error placeholders until it is
            // filled in.
            travellers.add(new PBCPerson());
        }

        travellerType = 0;

        // -1 means no form is editing an existing entry.
        editingIndex = -1;

        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
        addChildButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-child button always opens an empty type-1 form.
                travellerType = 1;
                showTravellerForm(-1);
            }
        });

        actionButton = (Button) view.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every traveller must pass isPersonComplete. The first incomplete one stops the
                // action with a general message.
                for (PBCPerson person : (ArrayList<PBCPerson>) travellers) {
                    if (!isPersonComplete(person)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.msg_add_traveller);
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog miss = builder.show();
                        miss.setCanceledOnTouchOutside(true);
                        return;
                    }
                }

                // Only with more than one traveller is the first traveller checked. isTooOld is
                // true when that person was born after the point 19 years back.
                if (travellers.size() > 1) {
                    PBCPerson applicant = (PBCPerson) travellers.get(0);
                    if (isTooOld(applicant)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.msg_applicant_too_old);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                        return;
                    }
                }

                PBCPlanManager pm = PBCPlanManager.INSTANCE;
                // The list is stored before the constraint check because validatePersonConstraints
                // reads it from the profile. A failure after this point leaves the profile holding
                // the new list without navigating.
                pm.getProfile().setApplicants(travellers);

                PBCError error = planCategory.validatePersonConstraints(getActivity(), pm.getProfile());
                // Errors flagged as plan constraints do not stop the user here. Any other error
                // opens the age-range dialog with its message.
                if (error != null && !error.isPlanConstraint()) {
                    showFragment(AgeRangeDialogFragment.newInstanceWithError(error.getMessage(getActivity())), true, AgeRangeDialogFragment.TAG);
                    return;
                }

                // Each available plan is reset against the updated profile before any later age
                // check can return.
                for (PBCPlan plan : planCategory.getAvailablePlans(pm.getProfile())) {
                    plan.reset(PBCPlanManager.INSTANCE.getProfile());
                }

                // Type-2 categories check every traveller's age by travel option. Option 1 allows
                // roughly 19 to 49 years, options 2 and 3 cap at 70, options 0 and 4 cap at 80,
                // and any other option has no limit. Each lower cutoff is that many years and one
                // day back from now.
                if (planCategory.getType() == 2) {
                    Calendar minAge;
                    for (PBCPerson person : (ArrayList<PBCPerson>) travellers) {
                        minAge = Calendar.getInstance();
                        switch (planCategory.getTravelOption()) {
                            case 1:
                                Calendar nineteen = Calendar.getInstance();
                                // The same moment 19 years back. A birth date after it means the
                                // person is younger than 19, and they are rejected.
                                nineteen.set(Calendar.YEAR, nineteen.get(Calendar.YEAR) - 19);

                                minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 49);
                                minAge.add(Calendar.DAY_OF_MONTH, -1);
                                if (person.getDateOfBirth().before(minAge.getTime()) || person.getDateOfBirth().after(nineteen.getTime())) {
                                    showFragment(AgeRangeDialogFragment.newInstanceWithRange(19, 49), true, AgeRangeDialogFragment.TAG);
                                    return;
                                }
                                break;
                            case 2:
                            case 3:
                                minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 70);
                                minAge.add(Calendar.DAY_OF_MONTH, -1);
                                if (person.getDateOfBirth().before(minAge.getTime())) {
                                    showFragment(AgeRangeDialogFragment.newInstanceWithMaxAge(70), true, AgeRangeDialogFragment.TAG);
                                    return;
                                }
                                break;
                            case 0:
                            case 4:
                                minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 80);
                                minAge.add(Calendar.DAY_OF_MONTH, -1);
                                if (person.getDateOfBirth().before(minAge.getTime())) {
                                    showFragment(AgeRangeDialogFragment.newInstanceWithMaxAge(80), true, AgeRangeDialogFragment.TAG);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }

                // Reached only when every check above has passed.
                navigateToStep(PlanStep.SELECT_PACKAGE, getArguments().getString("analytics_goal"));
            }
        });

        // Rows are built once here and rebuilt after every save or removal.
        refreshTravellerList();


        View childInfo = view.findViewById(R.id.btn_child_info);
        childInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the fragment is busy.
                if (isBusy()) return;
                HelpDialogFragment.newInstance(getString(R.string.type_child)).show(getParentFragmentManager(), "web-browser-fragment");
            }
        });

        View mainInfo = view.findViewById(R.id.btn_main_info);
        mainInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) return;
                HelpDialogFragment.newInstance(getString(R.string.type_adult)).show(getParentFragmentManager(), "web-browser-fragment");
            }
        });
        // Sets the initial state of the add buttons from the freshly loaded list.
        updateButtonVisibility();
        return view;
    }

    /**
     * Adds one row for the traveller to the container for its type. The list position is stored as
     * a tag on the edit and delete buttons. A tag stays valid until the next list change, and
     * every change rebuilds all rows.
     */
    private void addTravellerRow(PBCPerson traveller, int idx) {
        LinearLayout ctn = getTypeContainer(traveller.getType());
        ctn.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_traveller_info, null);


        View delete = view.findViewById(R.id.btn_delete);
        View help = view.findViewById(R.id.btn_help);

        TextView firstName = (TextView) view.findViewById(R.id.first_name_text);
        TextView lastName = (TextView) view.findViewById(R.id.last_name_text);
        TextView dateOfBirth = (TextView) view.findViewById(R.id.date_text);
        TextView gender = (TextView) view.findViewById(R.id.gender_text);

        // Type 0 is the main traveller, so its row has no delete button. The switch below hides it
        // again.
        if (traveller.getType() == 0) {
            delete.setVisibility(View.GONE);
        }


        String typeText;
        // Help text: type 0 gets the main text, type 1 the child text and every other type the
        // adult text.
        switch (traveller.getType()) {
            case 0:
                delete.setVisibility(View.GONE);
                typeText = getString(R.string.type_main);
                break;
            case 1:
                typeText = getString(R.string.type_child);
                break;
            default:
                typeText = getString(R.string.type_adult);
                break;
        }
        final String typeTextFinally = typeText;
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) return;
                HelpDialogFragment.newInstance(typeTextFinally).show(getParentFragmentManager(), getString(R.string.show_type_content));
            }
        });

        delete.setTag(idx);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read from the tag at click time. Removal happens only after the
                // user confirms.
                final int index = (Integer) v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setNegativeButton(R.string.no, null);
                builder.setTitle(R.string.title_delete_traveller);
                builder.setMessage(R.string.msg_delete_traveller);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeTraveller(index);
                    }
                });
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
            }
        });

        // Blank names are shown as error-coloured placeholders. A missing date or gender is shown
        // the same way below.
        boolean showFirstNameError = traveller.getFirstName().trim().isEmpty();
        boolean showLastNameError = traveller.getLastName().trim().isEmpty();

        firstName.setTextColor(ContextCompat.getColor(getContext(), !showFirstNameError ? R.color.text_black : R.color.form_field_error));
        lastName.setTextColor(ContextCompat.getColor(getContext(), !showLastNameError ? R.color.text_black : R.color.form_field_error));

        firstName.setText(!showFirstNameError ? traveller.getFirstName() : getString(R.string.problem_first_name));
        lastName.setText(!showLastNameError ? traveller.getLastName() : getString(R.string.problem_last_name));

        dateOfBirth.setTextColor(ContextCompat.getColor(getContext(), traveller.getDateOfBirth() != null ? R.color.text_black : R.color.form_field_error));
        dateOfBirth.setText(traveller.getDateOfBirth() != null ? DialogUtils.formatDate(traveller.getDateOfBirth()) : getString(R.string.problem_dob));

        gender.setTextColor(ContextCompat.getColor(getContext(), traveller.isGenderSet() ? R.color.text_black : R.color.form_field_error));
        if (traveller.isGenderSet()) {
            gender.setText(traveller.isMale() ? R.string.label_mr : R.string.label_mrs);
        } else {
            gender.setText(R.string.msg_gender_empty);
        }

        // Editing reopens the form on this row's list position.
        View editButton = view.findViewById(R.id.btn_edit);
        editButton.setTag(idx);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravellerForm((Integer) v.getTag());
            }
        });

        ctn.addView(view);
    }

    /**
     * Called after every list change and at view creation, so the button visibility follows the
     * current counts.
     */
    private void updateButtonVisibility() {
        addChildButton.setVisibility(canAddChild() ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(canAddAdult() ? View.VISIBLE : View.GONE);
    }

    private boolean canAddChild() {
        // At most one type-1 traveller. The add-child button hides once one exists.
        return countTravellers(1) < 1;
    }

    private boolean canAddAdult() {
        // Types 2, 3 and 4 share one limit. With six of them the chooser button hides.
        return (countTravellers(3) + countTravellers(2) + countTravellers(4)) < 6;
    }


    private int countTravellers(int type) {
        int i = 0;
        PBCPerson traveller;
        for (int idx = 0; idx < travellers.size(); idx++) {
            traveller = (PBCPerson) travellers.get(idx);
            if (traveller.getType() == type)
                i++;
        }
        return i;
    }

    /**
     * Type 0 maps to the main container, type 1 to the child container and every other type to the
     * adult container. rootView comes from the base fragment.
     */
    private LinearLayout getTypeContainer(int typeId) {
        if (typeId == 0) {
            return (LinearLayout) rootView.findViewById(R.id.main_traveller_container);
        } else if (typeId == 1) {
            return (LinearLayout) rootView.findViewById(R.id.child_container);
        } else {
            return (LinearLayout) rootView.findViewById(R.id.adult_container);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When a dialog closes with no travellers left, the fragment is popped from the back stack
        // at once.
        if (travellers.size() == 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Asks the category's constraint for the current travellerType to check the date. The last
     * argument is false only for travel option 1. Any error is shown by the error itself, and the
     * date is rejected.
     */
    private boolean validateDateOfBirth(Date date) {
        boolean bAccept = true;
        boolean isSpecial = planCategory.getTravelOption() == 1;
        PBCError error = planCategory.constraintForApplicantOfType(travellerType).validate(getActivity(), date, travellerType, !isSpecial);
        if (error != null) {
            bAccept = false;
            error.show(getActivity());
        }
        return bAccept;
    }

    private boolean isTooOld(PBCPerson person) {
        Calendar nineteen = Calendar.getInstance();
        // roll on YEAR changes only the year field, giving the same day 19 years back. The method
        // returns true for birth dates after that point, meaning people younger than 19.
        nineteen.roll(Calendar.YEAR, -19);
        return person.getDateOfBirth().after(nineteen.getTime());
    }
}
