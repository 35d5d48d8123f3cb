package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static stubs.StandInServer.SERVICE;

/**
 * The stand-in's endpoints for the travel service: premium calculation and contract purchase.
 * They answer in the service's own shapes (no envelope), with Error and
 * ErrorMessage on a refusal, as PBCPlanManager reads them. Data: stubs/data/travel.json (rates,
 * discounts and the contracts sold).
 */
final class TravelApi {
    static final String NO_ROW = "There is no row at position 0.";

    private TravelApi() {
    }

    static void register(StandInServer s) {
        s.on("POST", SERVICE + "calculatepremium", c -> new StandInServer.Raw(calculate(s, c.json())));
        s.on("POST", SERVICE + "contract", c -> new StandInServer.Raw(contract(s, c.json())));
    }

    /** A premium computed from the request, or a refusal. */
    private static final class Quote {
        String error;
        double total;
        double discountPercent;
        int days;
        JsonObject plan;
    }

    private static JsonObject calculate(StandInServer s, JsonObject request) {
        Quote quote = quote(s, request);
        JsonObject answer = new JsonObject();
        answer.addProperty("Error", quote.error != null);
        answer.addProperty("ErrorMessage", quote.error == null ? "" : quote.error);
        if (quote.error == null) {
            double discount = round(quote.total * quote.discountPercent / 100);
            answer.addProperty("Total", money(quote.total));
            answer.addProperty("DiscountAmount", money(discount));
            answer.addProperty("DiscountPercentage", String.valueOf((int) quote.discountPercent));
            answer.addProperty("Premium", money(quote.total - discount));
        }
        return answer;
    }

    /**
     * Per person: the daily rate of the age band times the days (an annual rate times the factor
     * of the chosen trip length for multi-trip plans); then the share each option code adds, the
     * emergency return per person and day, trip cancellation on the trip cost, and the member and
     * promo discounts.
     */
    private static Quote quote(StandInServer s, JsonObject request) {
        JsonObject data = s.data("travel");
        Quote quote = new Quote();
        quote.plan = data.getAsJsonObject("plans").getAsJsonObject(text(request, "SelectedPlan"));
        Date start = date(text(request, "StartDate"));
        Date end = date(text(request, "EndDate"));
        if (quote.plan == null || start == null || end == null) {
            quote.error = "Unknown plan or dates.";
            return quote;
        }
        quote.days = (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime()) + 1;
        if (quote.days < 1 || quote.days > quote.plan.get("maxDays").getAsInt()) {
            quote.error = "The trip length is outside the limits of this plan.";
            return quote;
        }
        double tripCost = number(text(request, "TripCost"));
        if (tripCost > data.get("maxTripCost").getAsDouble()) {
            quote.error = "The trip cost is over the limit of " + money(data.get("maxTripCost").getAsDouble()) + ".";
            return quote;
        }
        List<String> births = new ArrayList<>();
        births.add(text(request, "BirthDate"));
        for (JsonElement dependent : request.getAsJsonArray("DependentDetails")) {
            births.add(text(dependent.getAsJsonObject(), "DependentBirthDate"));
        }
        boolean annual = quote.plan.has("annual");
        double factor = annual ? data.getAsJsonObject("tripLengthFactors").get(text(request, "TripLength")).getAsDouble() : quote.days;
        double base = 0;
        for (String birth : births) {
            JsonElement rate = band(data, quote.plan.getAsJsonArray(annual ? "annual" : "daily"), age(date(birth), start));
            if (rate == null || rate.isJsonNull()) {
                quote.error = NO_ROW;
                return quote;
            }
            base += rate.getAsDouble() * factor;
        }
        double total = base;
        for (JsonElement code : request.getAsJsonArray("OptionBenefitList")) {
            JsonElement share = data.getAsJsonObject("codeFactors").get(code.getAsString());
            total += share == null ? 0 : base * share.getAsDouble();
        }
        if ("1".equals(text(request, "EmergencyReturn"))) {
            total += data.get("emergencyReturnDaily").getAsDouble() * quote.days * births.size();
        }
        total += tripCost * data.get("tripCostRate").getAsDouble();
        quote.total = round(total);
        if (isMember(s, text(request, "PBCGroup"), text(request, "PBCMemberId"))) {
            quote.discountPercent += data.get("memberDiscountPercent").getAsDouble();
        }
        JsonElement promo = data.getAsJsonObject("promoCodes").get(text(request, "PBCDiscountCode"));
        if (promo != null) {
            quote.discountPercent += promo.getAsDouble();
        }
        return quote;
    }

    /**
     * Sells the contract: refuses a card that fails its check digit, its type's prefix or length,
     * or whose expiry has passed (a payment error), and a request without the purchaser's name
     * or address or whose premium is refused (a policy error). The contract is stored under a new
     * ContractNumber and answered whole.
     */
    private static JsonObject contract(StandInServer s, JsonObject request) {
        JsonObject refusal = new JsonObject();
        refusal.addProperty("ContractNumber", "");
        refusal.addProperty("Error", true);
        JsonObject payment = request.getAsJsonObject("PaymentContractDetails");
        if (payment == null || !cardAccepted(payment)) {
            refusal.addProperty("PaymentError", true);
            refusal.addProperty("ErrorMessage", "The card was declined.");
            return refusal;
        }
        Quote quote = quote(s, request);
        String missing = null;
        for (String field : new String[] {"FirstName", "LastName", "PurchaserAddress2", "PurchaserCity", "PurchaserProvince", "PurchaserPostal"}) {
            if (text(request, field).trim().isEmpty()) {
                missing = "Missing " + field + ".";
            }
        }
        if (quote.error != null || missing != null) {
            refusal.addProperty("PaymentError", false);
            refusal.addProperty("ErrorMessage", quote.error != null ? quote.error : missing);
            return refusal;
        }
        JsonObject data = s.data("travel");
        int number = data.get("nextContract").getAsInt();
        data.addProperty("nextContract", number + 1);
        double discount = round(quote.total * quote.discountPercent / 100);
        boolean mailing = request.has("MailAddress2");

        JsonObject contract = new JsonObject();
        contract.addProperty("ContractNumber", "TC" + number);
        contract.addProperty("ClientContractId", text(request, "ClientContractId"));
        contract.addProperty("SelectedPlan", Integer.parseInt(text(request, "SelectedPlan")));
        contract.addProperty("PlanName", quote.plan.get("name").getAsString());
        contract.addProperty("StartDate", text(request, "StartDate"));
        contract.addProperty("EndDate", text(request, "EndDate"));
        contract.addProperty("ApplyDate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        contract.addProperty("CoverageType", Integer.parseInt(text(request, "CoverageType")));
        contract.addProperty("FirstName", text(request, "FirstName"));
        contract.addProperty("LastName", text(request, "LastName"));
        contract.addProperty("CdnAddress", text(request, "PurchaserAddress2"));
        contract.addProperty("CdnCity", text(request, "PurchaserCity"));
        contract.addProperty("CdnProvince", text(request, "PurchaserProvince"));
        contract.addProperty("CdnPostal", text(request, "PurchaserPostal"));
        contract.addProperty("MailAddress", mailing ? text(request, "MailAddress2") : "");
        contract.addProperty("MailCity", mailing ? text(request, "MailCity") : "");
        contract.addProperty("MailProvince", mailing ? text(request, "MailProvince") : "");
        contract.addProperty("MailPostal", mailing ? text(request, "MailPostal") : "");
        contract.addProperty("MailCountry", mailing ? text(request, "MailCountry") : "");
        contract.addProperty("TripLength", String.valueOf(quote.days));
        contract.addProperty("TripCost", money(number(text(request, "TripCost"))));
        contract.addProperty("Beneficiary", "Estate");
        contract.add("HomePhone", request.has("HomePhone") ? request.get("HomePhone") : JsonNull.INSTANCE);
        contract.add("CellPhone", request.has("CellPhone") ? request.get("CellPhone") : JsonNull.INSTANCE);
        contract.add("Email", request.has("Email") ? request.get("Email") : JsonNull.INSTANCE);
        contract.addProperty("Status", "Active");
        contract.addProperty("PaymentType", "Credit card");
        contract.addProperty("Premium", money(quote.total));
        contract.addProperty("DiscountAmount", money(discount));
        contract.addProperty("AmountPaid", money(quote.total - discount));
        contract.addProperty("GroupNumber", text(request, "PBCGroup"));
        contract.addProperty("Agent", "Mobile app");
        JsonArray applied = new JsonArray();
        if (quote.discountPercent > 0) {
            applied.add("Discount " + (int) quote.discountPercent + "%");
        }
        contract.add("DiscountAppliedData", applied.size() == 0 ? JsonNull.INSTANCE : applied);
        // The plan's package less what the plan leaves out, then the options chosen by their codes
        // and trip cancellation for the trip cost.
        Map<String, String> listed = new LinkedHashMap<>();
        JsonArray without = quote.plan.has("without") ? quote.plan.getAsJsonArray("without") : new JsonArray();
        for (JsonElement pair : data.getAsJsonObject("benefitSets").getAsJsonArray(quote.plan.get("benefits").getAsString())) {
            if (!without.contains(pair.getAsJsonArray().get(0))) {
                listed.put(pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString());
            }
        }
        for (JsonElement code : request.getAsJsonArray("OptionBenefitList")) {
            JsonElement option = data.getAsJsonObject("options").get(code.getAsString());
            if (option != null) {
                listed.put(option.getAsJsonArray().get(0).getAsString(), option.getAsJsonArray().get(1).getAsString());
            }
        }
        if (number(text(request, "TripCost")) > 0) {
            listed.put("Trip cancellation", money(number(text(request, "TripCost"))));
        }
        JsonArray benefits = new JsonArray();
        for (Map.Entry<String, String> entry : listed.entrySet()) {
            JsonObject benefit = new JsonObject();
            benefit.addProperty("Key", entry.getKey());
            benefit.addProperty("Value", entry.getValue());
            benefits.add(benefit);
        }
        contract.add("Benefits", benefits);
        JsonArray persons = new JsonArray();
        persons.add(person(request.get("FirstName"), request.get("LastName"), text(request, "BirthDate"), text(request, "Gender"), 0, date(text(request, "StartDate"))));
        for (JsonElement element : request.getAsJsonArray("DependentDetails")) {
            JsonObject dependent = element.getAsJsonObject();
            persons.add(person(dependent.get("DependentFirstName"), dependent.get("DependentLastName"), text(dependent, "DependentBirthDate"),
                    text(dependent, "DependentGender"), persons.size(), date(text(request, "StartDate"))));
        }
        contract.add("DependentDetails", persons);
        data.getAsJsonArray("contracts").add(contract);

        JsonObject answer = contract.deepCopy();
        answer.addProperty("Error", false);
        answer.addProperty("PaymentError", false);
        answer.addProperty("ErrorMessage", "");
        return answer;
    }

    private static JsonObject person(JsonElement first, JsonElement last, String birth, String gender, int number, Date start) {
        JsonObject person = new JsonObject();
        person.add("DependentFirstName", first);
        person.add("DependentLastName", last);
        person.addProperty("DependentAge", String.valueOf(age(date(birth), start)));
        person.addProperty("DependentBirthDate", birth);
        person.addProperty("DependentGender", Integer.parseInt(gender));
        person.addProperty("DependentMemberId", "");
        person.addProperty("DependentNumber", String.valueOf(number));
        person.addProperty("DependentPHN", "");
        return person;
    }

    /** Luhn check digit, the prefix and length of the card type, a CVV of its length, an expiry not past. */
    static boolean cardAccepted(JsonObject payment) {
        String number = text(payment, "CardNumber");
        String type = text(payment, "CardType");
        boolean amex = "CCA".equals(type);
        boolean form = number.matches("\\d+") && number.length() == (amex ? 15 : 16)
                && (amex ? number.matches("3[47].*") : "CCI".equals(type) ? number.startsWith("4") : number.matches("5[1-5].*"));
        int sum = 0;
        for (int i = 0; form && i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        Calendar now = Calendar.getInstance();
        int month = (int) number(text(payment, "CardExpiryMonth"));
        int year = 2000 + (int) number(text(payment, "CardExpiryYear"));
        boolean current = year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1);
        return form && sum % 10 == 0 && current && text(payment, "CVV").matches(amex ? "\\d{4}" : "\\d{3}");
    }

    /** Whether a member holds the certificate: the group is its policy, the member id its number. */
    private static boolean isMember(StandInServer s, String policy, String number) {
        for (JsonElement member : s.data("members").getAsJsonArray("members")) {
            for (JsonElement certificate : member.getAsJsonObject().getAsJsonArray("certificates")) {
                JsonObject c = certificate.getAsJsonObject();
                if (c.get("Policy").getAsString().equals(policy) && c.get("Number").getAsString().equals(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonElement band(JsonObject data, JsonArray rates, int age) {
        JsonArray bands = data.getAsJsonArray("ageBands");
        for (int i = 0; i < bands.size(); i++) {
            if (age <= bands.get(i).getAsInt()) {
                return rates.get(i);
            }
        }
        return null;
    }

    static int age(Date birth, Date on) {
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar o = Calendar.getInstance();
        o.setTime(on);
        int age = o.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        boolean before = o.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (o.get(Calendar.MONTH) == b.get(Calendar.MONTH) && o.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH));
        return before ? age - 1 : age;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Date date(String yyyyMMdd) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            return format.parse(yyyyMMdd);
        } catch (ParseException e) {
            return null;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    static String money(double amount) {
        return NumberFormat.getCurrencyInstance(Locale.CANADA).format(amount);
    }
}
