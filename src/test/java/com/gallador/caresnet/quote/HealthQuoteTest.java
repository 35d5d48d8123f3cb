package com.gallador.caresnet.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.JobTestSupport;
import com.gallador.caresnet.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 29-31: the health and dental quote survey, the quote and the quote request. */
public class HealthQuoteTest extends JobTestSupport {

    /** Starts the quote activity the way the host does, after the app's own start. */
    static HealthAndDentalQuoteActivity startQuote() {
        launch();
        HealthAndDentalQuoteActivity activity = Robolectric.buildActivity(HealthAndDentalQuoteActivity.class).setup().get();
        settle();
        return activity;
    }

    static Fragment shown(HealthAndDentalQuoteActivity a, String tag) {
        Fragment f = fragment(a, tag);
        assertTrue("not shown: " + tag, f != null && f.getView() != null && f.isResumed());
        return f;
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T v : all(root, type)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
    }

    static boolean nextEnabled(Fragment question) {
        return view(question, R.id.question_next_button).isEnabled();
    }

    /** Picks a choice of a required radio question: Next is off until then. */
    static void radio(HealthAndDentalQuoteActivity a, String question, String choice) {
        Fragment f = shown(a, question);
        assertFalse(question + ": Next before an answer", nextEnabled(f));
        withText(f.getView(), RadioButton.class, choice).setChecked(true);
        assertTrue(nextEnabled(f));
        tap(f, R.id.question_next_button);
    }

    /** Answers from the start to the end with the given radio answers, no priority and no code. */
    static QuoteFragment answer(HealthAndDentalQuoteActivity a, String... path) {
        tap(shown(a, "start"), R.id.question_next_button);
        for (int i = 0; i < path.length; i += 2) {
            radio(a, path[i], path[i + 1]);
        }
        Fragment priorities = shown(a, "coverage_priorities");
        withText(priorities.getView(), CheckBox.class, "None of these").setChecked(true);
        tap(priorities, R.id.question_next_button);
        tap(shown(a, "promo_code"), R.id.question_next_button);
        return quote(a, "quote");
    }

    static final String[] COUPLE_35_NO_GROUP_PLAN = {"membership", "No, I'm new", "provincial_coverage", "Yes",
            "age_of_oldest", "35 to 44", "who_will_be_covered", "Me and my partner", "coverage_type", "Health and dental",
            "group_plan", "No, or I don't have one", "pre_existing_condition", "No"};

    static QuoteFragment quote(HealthAndDentalQuoteActivity a, String tag) {
        waitFor("the quote", () -> fragment(a, tag) != null && fragment(a, tag).isResumed());
        return (QuoteFragment) fragment(a, tag);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** Monthly price of the options in the asset price table. */
    static String monthly(String plan, String age, String family, String... options) throws IOException {
        JsonObject table = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/price_tables.json")), "UTF-8")).getAsJsonObject();
        double sum = 0;
        for (JsonElement p : table.getAsJsonArray("plans")) {
            if (!p.getAsJsonObject().get("identifier").getAsString().equals(plan)) continue;
            for (JsonElement g : p.getAsJsonObject().getAsJsonArray("age_groups")) {
                if (!g.getAsJsonObject().get("age_group").getAsString().equals(age)) continue;
                for (JsonElement f : g.getAsJsonObject().getAsJsonArray("families")) {
                    if (!f.getAsJsonObject().get("family_status").getAsString().equals(family)) continue;
                    for (JsonElement o : f.getAsJsonObject().getAsJsonArray("options")) {
                        for (String option : options) {
                            if (o.getAsJsonObject().get("option").getAsString().equals(option)) {
                                sum += o.getAsJsonObject().getAsJsonObject("price").get("monthly").getAsDouble();
                            }
                        }
                    }
                }
            }
        }
        return String.format("$%.2f", sum);
    }

    @Test
    public void answeringEveryKindOfQuestionGivesTheTablePriceOfTheRecommendedPlan() throws IOException {
        HealthAndDentalQuoteActivity a = startQuote();
        assertEquals("Find the right health plan", text(shown(a, "start"), R.id.content_title));
        tap(shown(a, "start"), R.id.question_next_button);
        radio(a, "membership", "No, I'm new");
        radio(a, "provincial_coverage", "Yes");
        radio(a, "age_of_oldest", "45 to 54");
        radio(a, "who_will_be_covered", "My family, including children");
        radio(a, "coverage_type", "Health and dental");
        radio(a, "group_plan", "Yes, it is ending or has ended");

        Fragment date = shown(a, "group_plan_end_date");
        assertFalse(nextEnabled(date));
        tap(date, R.id.btn_date);
        DatePickerDialog picker = (DatePickerDialog) ((androidx.fragment.app.DialogFragment)
                date.getChildFragmentManager().findFragmentByTag("date-picker-dialog-fragment")).getDialog();
        Calendar in30Days = Calendar.getInstance();
        in30Days.add(Calendar.DAY_OF_YEAR, 30);
        picker.updateDate(in30Days.get(Calendar.YEAR), in30Days.get(Calendar.MONTH), in30Days.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(nextEnabled(date));
        tap(date, R.id.question_next_button);

        radio(a, "upcoming_appointments", "No");
        radio(a, "pre_existing_condition", "No");

        Fragment priorities = shown(a, "coverage_priorities");
        CheckBox drugs = withText(priorities.getView(), CheckBox.class, "Prescription drugs");
        drugs.setChecked(true);
        assertTrue(nextEnabled(priorities));
        withText(priorities.getView(), CheckBox.class, "None of these").setChecked(true);
        assertFalse("a mutually exclusive choice clears the others", drugs.isChecked() || drugs.isEnabled());
        tap(priorities, R.id.question_next_button);

        Fragment code = shown(a, "promo_code");
        EditText entry = (EditText) view(code, R.id.txt_entry);
        for (String c : new String[]{"s", "A", "V", "E", "-", "1", "0"}) {
            entry.append(c);
        }
        assertEquals("only capitals and digits are typed", "AVE10", entry.getText().toString());
        tap(code, R.id.question_next_button);

        QuoteFragment quote = quote(a, "quote");
        assertEquals("Health & Dental Plan", text(quote, R.id.plan_name));
        assertEquals("Your family", text(quote, R.id.family_status));
        // the recommendation's default option for an ending group plan is essential dental
        assertEquals(monthly("health_and_dental_plan", "45-54", "family", "core", "ess_dental"), text(quote, R.id.monthly_price));
        assertEquals("AVE10", ((com.gallador.caresnet.quote.model.StringAnswer) a.getAnswerStore().getAnswer("promo_code")).getDisplayString());
    }

    @Test
    public void aNoToProvincialCoverageEndsTheSurveyAtTheIneligiblePage() {
        HealthAndDentalQuoteActivity a = startQuote();
        tap(shown(a, "start"), R.id.question_next_button);
        radio(a, "membership", "Yes, I have coverage with you");
        radio(a, "provincial_coverage", "No");
        Fragment ineligible = shown(a, "ineligible");
        assertEquals("We can't complete this online", text(ineligible, R.id.content_title));
        assertNull(fragment(a, "age_of_oldest"));
    }
}
