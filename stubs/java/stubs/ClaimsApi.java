package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static stubs.MemberApi.MEMBER;
import static stubs.StandInServer.API;

/**
 * The stand-in's endpoints for claim history and details, claim forms, claim access, claim
 * submission and providers. Data: stubs/data/claims.json, keyed by "policy/certificate". Claims
 * carry "DaysAgo" (date of service relative to today) or a "DateOfService". Submitted claims are
 * priced with the member's plan rules ("plans": line maximum, yearly maximum, payable percentage),
 * stored with their lines and then read back by the history; added providers are stored per
 * provider category.
 */
final class ClaimsApi {
    private ClaimsApi() {
    }

    static void register(StandInServer s) {
        s.on("GET", MEMBER + "benefits/([^/]+)/claimLine", c -> history(s, c));
        s.on("GET", MEMBER + "claim/([^/]+)/claimLine/([^/]+)", c -> detail(s, c));
        s.on("GET", MEMBER + "benefits/([^/]+)/claimForm", c -> {
            JsonObject request = new JsonObject();
            request.addProperty("PlanType", c.arg(3));
            request.addProperty("Date", MemberApi.formatDate(new Date()));
            member(s, c).getAsJsonArray("claimFormRequests").add(request);
            return null;
        });
        s.on("GET", MEMBER + "claimaccess", c -> access(s, c));
        s.on("GET", MEMBER + "benefits/([^/]+)/claimlimits", c -> limits(s, c, c.arg(3)));
        s.on("GET", MEMBER + "claimSubmissionBenefitTypes/([^/]+)", c -> {
            member(s, c);
            JsonElement benefits = s.data("claims").getAsJsonObject("submissionBenefits").get(c.arg(3));
            return benefits == null ? new JsonArray() : benefits;
        });
        s.on("GET", MEMBER + "providers/asOfDate/(.+)", c -> {
            JsonArray wrappers = new JsonArray();
            JsonObject providers = member(s, c).getAsJsonObject("providers");
            for (String category : providers.keySet()) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("Key", category);
                wrapper.add("Value", providers.get(category));
                wrappers.add(wrapper);
            }
            return wrappers;
        });
        s.on("POST", MEMBER + "providers/category/([^/]+)", c -> addProvider(s, c));
        s.on("GET", MEMBER + "benefits/providers/pharmacy", c -> search(s, c, "pharmacy", null,
                "CompanyName", c.param("pharmacyName"), "City", c.param("city")));
        s.on("GET", MEMBER + "benefits/providers/Dental", c -> search(s, c, "dental", c.param("postalCode"),
                "LastName", c.param("lastName"), null, null));
        s.on("GET", MEMBER + "benefits/providers/health/([^/]+)", c -> search(s, c, "health", c.param("postalCode"),
                "LastName", c.param("lastName"), "RegistrationNumber", c.param("license")));
        s.on("POST", MEMBER + "benefits/drugClaim", c -> submit(s, c, "Drug"));
        s.on("POST", MEMBER + "benefits/([^/]+)/claim", c -> submit(s, c, c.arg(3)));
    }

    /** The member's part of claims.json, after the credential check. */
    static JsonObject member(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        MemberApi.authorized(s, c);
        JsonObject member = s.data("claims").getAsJsonObject("members").getAsJsonObject(c.arg(1) + "/" + c.arg(2));
        if (member == null) {
            throw StandInServer.status(404);
        }
        return member;
    }

    /**
     * The member's claim access: the plan's online-claim settings held in claims.json, with the
     * address, the direct deposit record and the e-EOB setting as MemberApi and AccountApi store
     * them, and the claim terms from the member's updateTAC.
     */
    private static Object access(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject access = member(s, c).getAsJsonObject("access").deepCopy();
        JsonObject holder = MemberApi.authorized(s, c);
        JsonObject account = s.data("account").getAsJsonObject("accounts").getAsJsonObject(c.arg(1) + "/" + c.arg(2));
        account = account == null ? new JsonObject() : account;
        access.addProperty("HasAddress", holder.has("address") && holder.get("address").isJsonObject());
        access.addProperty("HasBankAccount", account.has("directDeposit") && account.get("directDeposit").isJsonObject());
        access.addProperty("IsEEOB", account.has("eEOB") && account.get("eEOB").getAsBoolean());
        access.addProperty("TermsAndConditionAgreed", holder.get("termsAgreed").getAsBoolean());
        return list(access);
    }

    private static JsonArray list(JsonElement value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static Date dateOf(JsonObject claim) {
        if (claim.has("DateOfService")) {
            return MemberApi.parseDate(claim.get("DateOfService"));
        }
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -claim.get("DaysAgo").getAsInt());
        return date.getTime();
    }

    /** A stored claim line as the app reads it, with its dates. */
    private static JsonObject line(JsonObject claim) {
        JsonObject line = claim.deepCopy();
        line.remove("DaysAgo");
        Date service = dateOf(claim);
        line.addProperty("DateOfService", MemberApi.formatDate(service));
        if (!line.has("DateReceived")) {
            line.addProperty("DateReceived", MemberApi.formatDate(new Date(service.getTime() + 2 * 86_400_000L)));
        }
        return line;
    }

    /** Claim lines of a plan ("All": every plan) whose service date lies in the range, newest first. */
    private static Object history(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = member(s, c);
        String plan = c.arg(3);
        Date start = MemberApi.parseDate(new com.google.gson.JsonPrimitive(c.param("startDate")));
        Calendar end = Calendar.getInstance();
        end.setTime(MemberApi.parseDate(new com.google.gson.JsonPrimitive(c.param("endDate"))));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        Calendar from = Calendar.getInstance();
        from.setTime(start);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        JsonArray found = new JsonArray();
        for (JsonElement element : member.getAsJsonArray("claims")) {
            JsonObject claim = element.getAsJsonObject();
            Date service = dateOf(claim);
            if (("All".equals(plan) || plan.equals(claim.get("PlanType").getAsString()))
                    && !service.before(from.getTime()) && !service.after(end.getTime())) {
                found.add(line(claim));
            }
        }
        return found;
    }

    private static Object detail(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        for (JsonElement element : member(s, c).getAsJsonArray("claims")) {
            JsonObject claim = element.getAsJsonObject();
            if (claim.get("ClaimId").getAsString().equals(c.arg(3)) && claim.get("ClaimLineId").getAsString().equals(c.arg(4))
                    && claim.get("ClaimLineOrder").getAsString().equals(c.param("claimLineOrder"))) {
                return list(line(claim));
            }
        }
        throw StandInServer.error("CLM404", "No such claim line.");
    }

    /** What is left to claim on a plan this year: the yearly maximum less what was paid. */
    private static JsonObject limitsOf(JsonObject member, String plan) {
        JsonObject rules = member.getAsJsonObject("plans").getAsJsonObject(plan);
        if (rules == null) {
            return null;
        }
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(yearStart.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        double paid = 0;
        for (JsonElement element : member.getAsJsonArray("claims")) {
            JsonObject claim = element.getAsJsonObject();
            if (plan.equals(claim.get("PlanType").getAsString()) && !dateOf(claim).before(yearStart.getTime())) {
                paid += claim.get("PaidAmount").getAsDouble();
            }
        }
        JsonObject limits = new JsonObject();
        limits.addProperty("ClaimLineMaxAmt", rules.get("ClaimLineMaxAmt").getAsDouble());
        limits.addProperty("ClaimMaxAmt", Math.max(0, rules.get("ClaimMax").getAsDouble() - paid));
        return limits;
    }

    private static Object limits(StandInServer s, StandInServer.Call c, String plan) throws StandInServer.Refusal {
        JsonObject limits = limitsOf(member(s, c), plan);
        if (limits == null) {
            throw StandInServer.error("CLM100", "There is no " + plan + " plan on this certificate.");
        }
        return list(limits);
    }

    private static Object addProvider(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject providers = member(s, c).getAsJsonObject("providers");
        JsonObject provider = c.json();
        String category = c.arg(3);
        if (!providers.has(category)) {
            providers.add(category, new JsonArray());
        }
        JsonArray saved = providers.getAsJsonArray(category);
        String id = provider.has("EClaimProviderID") ? provider.get("EClaimProviderID").getAsString() : "";
        if (id.isEmpty() || id.equals("0")) {
            id = String.valueOf(9100 + saved.size() + 10 * providers.size());
            provider.addProperty("EClaimProviderID", id);
        }
        for (int i = 0; i < saved.size(); i++) {
            if (id.equals(saved.get(i).getAsJsonObject().get("EClaimProviderID").getAsString())) {
                saved.remove(i);
                break;
            }
        }
        for (String name : new String[] {"FirstName", "LastName", "CompanyName"}) {
            if (!provider.has(name)) {
                provider.addProperty(name, "");
            }
        }
        saved.add(provider);
        return list(provider);
    }

    /** Directory entries whose postal code starts with the given one and whose fields contain the texts. */
    private static Object search(StandInServer s, StandInServer.Call c, String directory, String postalCode,
                                 String field1, String text1, String field2, String text2) throws StandInServer.Refusal {
        member(s, c);
        String province = c.param("province");
        String category = directory.equals("health") ? c.arg(3) : null;
        JsonArray found = new JsonArray();
        for (JsonElement element : s.data("claims").getAsJsonObject("directory").getAsJsonArray(directory)) {
            JsonObject p = element.getAsJsonObject();
            if ((category == null || category.equals(p.get("Category").getAsString()))
                    && (postalCode == null || p.get("PostalCode").getAsString().replace(" ", "").startsWith(postalCode.toUpperCase(Locale.ROOT)))
                    && contains(p, field1, text1) && contains(p, field2, text2)
                    && (province == null || province.isEmpty() || province.equals(p.getAsJsonObject("Province").get("Name").getAsString()))) {
                found.add(p);
            }
        }
        return found;
    }

    private static boolean contains(JsonObject p, String field, String text) {
        return field == null || text == null || text.trim().isEmpty()
                || p.get(field).getAsString().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    private static double number(JsonObject o, String name) {
        if (!o.has(name) || o.get(name).isJsonNull()) {
            return 0;
        }
        String text = o.get(name).getAsString().replace("$", "").replace(",", "").trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String describe(StandInServer s, JsonObject expense) {
        if (expense.has("DrugCode")) {
            for (JsonElement drug : s.data("benefits").getAsJsonArray("drugs")) {
                if (drug.getAsJsonObject().get("DrugIdentificationNumber").getAsString().equals(expense.get("DrugCode").getAsString())) {
                    return drug.getAsJsonObject().get("DrugBrandName").getAsString();
                }
            }
            return "Prescription drug";
        }
        for (java.util.Map.Entry<String, JsonElement> group : s.data("claims").getAsJsonObject("submissionBenefits").entrySet()) {
            for (JsonElement benefit : group.getValue().getAsJsonArray()) {
                for (JsonElement type : benefit.getAsJsonObject().getAsJsonArray("ExpenseTypes")) {
                    if (type.getAsJsonObject().get("ServiceCode").getAsString().equals(expense.get("ServiceCode").getAsString())) {
                        return type.getAsJsonObject().get("Name").getAsString();
                    }
                }
            }
        }
        return "Health expense";
    }

    /**
     * Prices a submitted claim: each line's eligible amount is what is left after other payers,
     * up to the line maximum; the plan pays its percentage of it, within what is left of the yearly
     * maximum. The lines are stored and show in the history; the answer carries the claim code and
     * a status: "Approved" when every line is paid in full, "Adjusted" otherwise.
     */
    private static Object submit(StandInServer s, StandInServer.Call c, String plan) throws StandInServer.Refusal {
        JsonObject member = member(s, c);
        JsonObject body = c.json();
        JsonArray expenses = body.has("Expenses") ? body.getAsJsonArray("Expenses") : new JsonArray();
        JsonObject limits = limitsOf(member, plan);
        if (expenses.size() == 0 || limits == null) {
            throw StandInServer.error("CLM200", "The claim has no expenses or no plan to pay them.");
        }
        JsonObject rules = member.getAsJsonObject("plans").getAsJsonObject(plan);
        double left = limits.get("ClaimMaxAmt").getAsDouble();
        double lineMax = limits.get("ClaimLineMaxAmt").getAsDouble();
        int percent = rules.get("PayablePercentage").getAsInt();
        JsonArray submitted = member.getAsJsonArray("submitted");
        int claimId = 7001 + submitted.size();
        double totalClaimed = 0;
        double totalPaid = 0;
        boolean adjusted = false;
        JsonArray lives = MemberApi.authorized(s, c).getAsJsonArray("coveredLives");
        for (int i = 0; i < expenses.size(); i++) {
            JsonObject e = expenses.get(i).getAsJsonObject();
            double claimed = e.has("DrugCode") ? number(e, "DrugCost") + number(e, "ProfessionalFee") : number(e, "ClaimedAmount");
            double others = number(e, "OtherPlanPaidAmount") + number(e, "ProvPlanAmount") + number(e, "Coupon");
            double eligible = Math.min(Math.max(0, claimed - others), lineMax);
            double paid = Math.min(Math.round(eligible * percent) / 100.0, left);
            adjusted |= eligible < claimed - others || paid < Math.round(eligible * percent) / 100.0;
            left -= paid;
            totalClaimed += claimed;
            totalPaid += paid;
            JsonObject line = new JsonObject();
            line.addProperty("ClaimId", String.valueOf(claimId));
            line.addProperty("ClaimLineId", i + 1);
            line.addProperty("ClaimLineOrder", i + 1);
            line.addProperty("ClaimCOBOrder", 1);
            line.addProperty("PlanType", plan);
            line.addProperty("ServiceDescription", describe(s, e));
            for (JsonElement life : lives) {
                if (life.getAsJsonObject().get("CoveredLifeID").getAsString().equals(e.get("CoveredLifeID").getAsString())) {
                    String[] name = life.getAsJsonObject().get("DependantName").getAsString().split(" ", 2);
                    line.addProperty("CoveredLifeFirstName", name[0]);
                    line.addProperty("CoveredLifeLastName", name.length > 1 ? name[1] : "");
                }
            }
            line.add("DateOfService", e.get("DateOfService"));
            line.addProperty("DateReceived", MemberApi.formatDate(new Date()));
            line.addProperty("ClaimedAmount", claimed);
            line.addProperty("EligibleAmount", eligible);
            line.addProperty("OtherPlansPaidAmount", others);
            line.addProperty("PayablePercentage", percent);
            line.addProperty("PlanPaidAmount", paid);
            line.addProperty("PaidAmount", paid);
            line.addProperty("Payee", "Member");
            line.addProperty("Status", "Received");
            member.getAsJsonArray("claims").add(line);
        }
        JsonObject response = new JsonObject();
        response.addProperty("ClaimCode", 50000 + claimId);
        response.addProperty("ClaimId", claimId);
        response.addProperty("Status", adjusted ? "Adjusted" : "Approved");
        response.addProperty("StatusReason", adjusted ? "A line is over its plan limit." : "");
        response.addProperty("Message", String.format(Locale.US,
                "Claim <b>%d</b> received: %d expense(s), $%.2f claimed, $%.2f payable (%s).",
                50000 + claimId, expenses.size(), totalClaimed, totalPaid, adjusted ? "adjusted" : "approved"));
        JsonObject record = new JsonObject();
        record.addProperty("PlanType", plan);
        record.add("Claim", body);
        record.add("Response", response);
        submitted.add(record);
        return list(response);
    }
}
