package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static stubs.MemberApi.MEMBER;
import static stubs.MemberApi.formatDate;
import static stubs.MemberApi.parseDate;

/**
 * The stand-in's endpoints for plan benefits, eligibility, drug coverage and the health spending
 * account. Data: stubs/data/benefits.json, keyed by "policy/certificate".
 * Plan benefits are filtered per covered life ("for": relationships, minAge, maxAge at the plan's
 * ResolvedAsOfDate); eligibility is computed from each rule's "limit" and the paid claims in
 * "paid"; HSA balances from the plan years' elections and the account's claims (only the paid
 * ones lower the balance; unused credits carry forward one year).
 */
final class BenefitsApi {
    private static final String HSA = "HealthSpendingAccount";
    private static final String PLAN_TYPES = "ExtendedHealth|Dental|Drug|VisionCare|Psychology";

    private BenefitsApi() {
    }

    static void register(StandInServer s) {
        s.on("GET", MEMBER + "benefits/ExtendedHealth/drug", c -> drugs(s, c));
        s.on("GET", MEMBER + "benefits/" + HSA + "/planYears", c -> planYears(s, c));
        s.on("GET", MEMBER + "benefits/" + HSA + "/accountBalance/(\\d+)", c -> balance(s, c));
        s.on("GET", MEMBER + "benefits/(" + PLAN_TYPES + "|" + HSA + ")", c -> planBenefits(s, c));
        // Not the claim paths under benefits/{planType}/ (claimLine, claimlimits, claimForm, claim)
        s.on("GET", MEMBER + "benefits/(" + PLAN_TYPES + ")/(?!claim)([\\w-]+)", c -> eligibility(s, c));
    }

    private static String key(StandInServer.Call c) {
        return c.arg(1) + "/" + c.arg(2);
    }

    private static JsonObject mine(StandInServer s, String part, StandInServer.Call c) {
        JsonObject all = s.data("benefits").getAsJsonObject(part);
        return all.has(key(c)) ? all.getAsJsonObject(key(c)) : new JsonObject();
    }

    /** The covered life of the "coveredLife" parameter, among the member's lives and certificate holders. */
    private static JsonObject life(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = MemberApi.authorized(s, c);
        List<JsonElement> lives = new ArrayList<>();
        member.getAsJsonArray("coveredLives").forEach(lives::add);
        member.getAsJsonArray("certificates").forEach(cert -> lives.add(cert.getAsJsonObject().get("Holder")));
        for (JsonElement life : lives) {
            if (life.getAsJsonObject().get("CoveredLifeID").getAsString().equals(c.param("coveredLife"))) {
                return life.getAsJsonObject();
            }
        }
        throw StandInServer.error("1404", "This person is not covered by the certificate.");
    }

    private static JsonArray list(JsonElement value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /** The plan of the type, with only the benefits the covered life has. */
    private static JsonObject plan(StandInServer s, StandInServer.Call c, String type, JsonObject life) {
        if (HSA.equals(type)) {
            return hsaPlan(mine(s, "hsa", c));
        }
        JsonObject plans = mine(s, "plans", c);
        if (!plans.has(type)) {
            JsonObject none = new JsonObject();
            none.addProperty("Code", type);
            none.add("BenefitSections", new JsonArray());
            return none;
        }
        JsonObject plan = plans.getAsJsonObject(type).deepCopy();
        int age = years(parseDate(life.get("DateOfBirth")), parseDate(plan.get("ResolvedAsOfDate")));
        JsonArray sections = new JsonArray();
        for (JsonElement section : plan.getAsJsonArray("BenefitSections")) {
            JsonArray groups = new JsonArray();
            for (JsonElement group : section.getAsJsonObject().getAsJsonArray("BenefitGroups")) {
                JsonArray benefits = new JsonArray();
                for (JsonElement benefit : group.getAsJsonObject().getAsJsonArray("Benefits")) {
                    if (covers(benefit.getAsJsonObject().getAsJsonObject("for"), life, age)) {
                        benefits.add(benefit);
                    }
                }
                group.getAsJsonObject().add("Benefits", benefits);
                if (benefits.size() > 0) {
                    groups.add(group);
                }
            }
            section.getAsJsonObject().add("BenefitGroups", groups);
            if (groups.size() > 0) {
                sections.add(section);
            }
        }
        plan.add("BenefitSections", sections);
        return plan;
    }

    private static boolean covers(JsonObject rule, JsonObject life, int age) {
        if (rule == null) {
            return true;
        }
        if (rule.has("relationships") && !rule.getAsJsonArray("relationships").contains(life.get("RelationshipType"))) {
            return false;
        }
        return (!rule.has("minAge") || age >= rule.get("minAge").getAsInt())
                && (!rule.has("maxAge") || age <= rule.get("maxAge").getAsInt());
    }

    private static Object planBenefits(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        return list(plan(s, c, c.arg(3), life(s, c)));
    }

    /**
     * One detail per coverage rule with a limit (per treated tooth for rules with dental treatment
     * sites): the limit, what the paid claims used of it in its period, and when it is next available.
     */
    private static Object eligibility(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject life = life(s, c);
        JsonObject plan = plan(s, c, c.arg(3), life);
        JsonObject benefit = null;
        for (JsonElement section : plan.getAsJsonArray("BenefitSections")) {
            for (JsonElement group : section.getAsJsonObject().getAsJsonArray("BenefitGroups")) {
                for (JsonElement b : group.getAsJsonObject().getAsJsonArray("Benefits")) {
                    if (b.getAsJsonObject().get("BenefitID").getAsString().equals(c.arg(4))) {
                        benefit = b.getAsJsonObject();
                    }
                }
            }
        }
        if (benefit == null) {
            throw StandInServer.error("1405", "This benefit is not part of the plan.");
        }
        Date asOf = parseDate(plan.get("ResolvedAsOfDate"));
        JsonArray paid = s.data("benefits").getAsJsonObject("paid").has(key(c))
                ? s.data("benefits").getAsJsonObject("paid").getAsJsonArray(key(c)) : new JsonArray();
        JsonArray details = new JsonArray();
        for (JsonElement d : benefit.getAsJsonArray("BenefitCoverageDescriptions")) {
            JsonObject description = d.getAsJsonObject();
            if (!description.has("limit")) {
                continue;
            }
            List<JsonObject> claims = new ArrayList<>();
            List<String> sites = new ArrayList<>();
            for (JsonElement p : paid) {
                JsonObject claim = p.getAsJsonObject();
                if (claim.get("life").getAsString().equals(life.get("CoveredLifeID").getAsString())
                        && claim.get("benefit").getAsString().equals(c.arg(4))) {
                    claims.add(claim);
                    if (claim.has("site") && !sites.contains(claim.get("site").getAsString())) {
                        sites.add(claim.get("site").getAsString());
                    }
                }
            }
            boolean bySite = description.has("DentalTreatmentSite") && description.get("DentalTreatmentSite").getAsInt() > 0;
            if (!bySite || sites.isEmpty()) {
                sites.clear();
                sites.add(null);
            }
            for (String site : sites) {
                details.add(detail(s, description, life, claims, site, asOf));
            }
        }
        return details;
    }

    private static JsonObject detail(StandInServer s, JsonObject description, JsonObject life, List<JsonObject> claims, String site, Date asOf) {
        JsonObject limit = description.getAsJsonObject("limit");
        double amount = limit.get("Amount").getAsDouble();
        boolean lifetime = limit.has("Lifetime") && limit.get("Lifetime").getAsBoolean();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (lifetime) {
            start.setTime(parseDate(life.get("EffectiveDate")));
            end.setTime(parseDate(life.get("ExpiryDate")));
        } else if (limit.has("Years")) {
            // A rolling window: the years before the as-of date
            end.setTime(asOf);
            start.setTime(asOf);
            start.add(Calendar.YEAR, -limit.get("Years").getAsInt());
        } else {
            start.setTime(asOf);
            start.set(start.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            end.setTime(start.getTime());
            end.set(Calendar.MONTH, Calendar.DECEMBER);
            end.set(Calendar.DAY_OF_MONTH, 31);
        }
        double used = 0;
        Date last = null;
        for (JsonObject claim : claims) {
            Date date = parseDate(claim.get("date"));
            boolean atSite = site == null || site.equals(claim.has("site") ? claim.get("site").getAsString() : null);
            if (atSite && !date.before(start.getTime()) && !date.after(end.getTime())) {
                used += claim.get("amount").getAsDouble();
                last = last == null || date.after(last) ? date : last;
            }
        }
        double remaining = Math.max(0, amount - used);
        Calendar next = Calendar.getInstance();
        next.setTime(asOf);
        if (remaining <= 0 && limit.has("Years")) {
            next.setTime(last);
            next.add(Calendar.YEAR, limit.get("Years").getAsInt());
        } else if (remaining <= 0) {
            next.setTime(end.getTime());
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("RuleSequenceNumber", description.get("RuleSequenceNumber").getAsInt());
        detail.addProperty("RuleType", description.get("RuleType").getAsInt());
        detail.addProperty("StructID", description.get("StructID").getAsInt());
        detail.addProperty("StructType", limit.get("Tier").getAsInt());
        detail.addProperty("Tier", limit.get("Tier").getAsInt());
        detail.addProperty("Amount", amount);
        detail.addProperty("UsedAmount", used);
        detail.addProperty("RemainingAmount", remaining);
        detail.addProperty("HasHistoryFlag", used > 0);
        detail.addProperty("LifeTimeFlag", lifetime);
        detail.addProperty("Status", 1);
        detail.addProperty("StatusDescription", remaining > 0 ? "Eligible" : "Limit reached");
        detail.addProperty("BenefitPeriodStart", formatDate(start.getTime()));
        detail.addProperty("BenefitPeriodEnd", formatDate(end.getTime()));
        detail.addProperty("CoverageStartDate", life.get("EffectiveDate").getAsString());
        detail.addProperty("NextDate", formatDate(next.getTime()));
        detail.addProperty("DentalTreatmentSiteCode", site);
        detail.addProperty("DentalTreatmentSiteCodeDescription",
                site == null ? null : s.data("benefits").getAsJsonObject("sites").get(site).getAsString());
        return detail;
    }

    private static int years(Date from, Date to) {
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        return b.get(Calendar.DAY_OF_YEAR) < a.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
    }

    /**
     * Drugs whose DIN is the search text or whose brand or generic name contains it. Without a
     * match the answer is a successful envelope with no Value, which the app reads as no drug
     * found; a drug that is not covered carries its own custom message in the data.
     */
    private static Object drugs(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        life(s, c);
        String text = c.param("drugText") == null ? "" : c.param("drugText").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : s.data("benefits").getAsJsonArray("drugs")) {
            JsonObject drug = element.getAsJsonObject();
            if (drug.get("DrugIdentificationNumber").getAsString().equals(text)
                    || drug.get("DrugBrandName").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    || drug.get("DrugName").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(drug);
            }
        }
        if (found.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("Successful", true);
            none.add("Errors", JsonNull.INSTANCE);
            return new StandInServer.Raw(none);
        }
        return found;
    }

    private static Object planYears(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        MemberApi.authorized(s, c);
        JsonArray years = new JsonArray();
        JsonObject hsa = mine(s, "hsa", c);
        if (hsa.has("planYears")) {
            for (JsonElement year : hsa.getAsJsonArray("planYears")) {
                JsonObject shown = year.getAsJsonObject().deepCopy();
                shown.remove("election");
                years.add(shown);
            }
        }
        // Newest first
        List<JsonElement> reversed = new ArrayList<>();
        years.forEach(y -> reversed.add(0, y));
        JsonArray newestFirst = new JsonArray();
        reversed.forEach(newestFirst::add);
        return newestFirst;
    }

    /**
     * The carry-forward-balance account of one plan year: the credits are the year's election
     * plus what the previous year left (credits carried into that year and not used there are
     * forfeited); paid claims are taken from the credits, up to what there is.
     */
    private static Object balance(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        MemberApi.authorized(s, c);
        JsonObject hsa = mine(s, "hsa", c);
        int wanted = Integer.parseInt(c.arg(3));
        double carried = 0;
        double previousCarried = 0;
        double previousPaid = 0;
        JsonObject previous = null;
        for (JsonElement y : hsa.has("planYears") ? hsa.getAsJsonArray("planYears") : new JsonArray()) {
            JsonObject year = y.getAsJsonObject();
            int planYear = year.get("PlanYear").getAsInt();
            double forfeited = previous == null ? 0 : Math.max(0, previousCarried - previousPaid);
            carried = previous == null ? 0 : Math.max(0, carried - forfeited);
            double election = year.get("election").getAsDouble();
            double credits = carried + election;
            double paid = 0;
            double submitted = 0;
            for (JsonElement claim : hsa.getAsJsonArray("claims")) {
                if (claim.getAsJsonObject().get("planYear").getAsInt() == planYear) {
                    double amount = claim.getAsJsonObject().get("amount").getAsDouble();
                    submitted += amount;
                    paid += "Paid".equals(claim.getAsJsonObject().get("status").getAsString()) ? amount : 0;
                }
            }
            paid = Math.min(paid, credits);
            double left = credits - paid;
            if (planYear == wanted) {
                JsonObject credit = new JsonObject();
                credit.addProperty("CreditsPreviousPeriodCreditsCarriedForward", carried);
                credit.addProperty("TotalCreditsCarriedForwardFromPreviousPeriod", carried);
                credit.addProperty("BalancePreviousPeriodCreditsForfeitedIfPlanYearClosed", forfeited);
                credit.addProperty("TotalPreviousPeriodCreditsForfeitedIfPlanYearClosed", forfeited);
                credit.addProperty("CreditsCurrentPeriodElection", election);
                credit.addProperty("CreditsCurrentPeriodAnnualElectionDepositsToDate", election);
                credit.addProperty("CreditsTotalCredits", credits);
                credit.addProperty("TotalTotalCredits", credits);
                credit.addProperty("ClaimsCurrentPeriodEligibleClaimsSubmitted", submitted);
                credit.addProperty("ClaimsCurrentPeriodClaimsPaid", paid);
                credit.addProperty("TotalCurrentPeriodClaimsPaid", paid);
                credit.addProperty("ClaimsClaimsInExcessOfCreditsIfPlanYearClosed", Math.max(0, submitted - credits));
                credit.addProperty("BalanceCurrentPeriodCreditsBalance", left);
                credit.addProperty("TotalCurrentPeriodHsaBalance", left);
                credit.addProperty("NextCreditsCarriedForwardToNextPeriodIfPlanYearOpen", left);
                Calendar runoff = Calendar.getInstance();
                runoff.setTime(parseDate(year.get("PlanYearEndDate")));
                runoff.add(Calendar.DAY_OF_MONTH, hsa.get("runoffDays").getAsInt());
                JsonObject balance = new JsonObject();
                balance.addProperty("PlanYear", planYear);
                balance.addProperty("RiskMethod", hsa.get("RiskMethod").getAsString());
                balance.addProperty("PreviousPlanYearIdentification", String.valueOf(planYear - 1));
                balance.addProperty("CurrentPlanYearIdentification", String.valueOf(planYear));
                balance.addProperty("NextPlanYearIdentification", String.valueOf(planYear + 1));
                balance.addProperty("CurrentPeriodRunoffDate", formatDate(runoff.getTime()));
                balance.addProperty("CurrentPlanYearOpen", true);
                balance.add("HsaCredits", credit);
                return list(balance);
            }
            previousCarried = carried;
            previousPaid = paid;
            carried = left;
            previous = year;
        }
        throw StandInServer.error("1406", "There is no health spending account for this plan year.");
    }

    /** The HSA's plan summary, as plan benefits whose titles the summary dialog reads. */
    private static JsonObject hsaPlan(JsonObject hsa) {
        JsonObject values = new JsonObject();
        if (hsa.has("RiskMethod")) {
            JsonArray years = hsa.getAsJsonArray("planYears");
            double election = years.get(years.size() - 1).getAsJsonObject().get("election").getAsDouble();
            values.addProperty("HSA Plan Type", "CarryForwardBalance".equals(hsa.get("RiskMethod").getAsString())
                    ? "Carry forward balances" : hsa.get("RiskMethod").getAsString());
            values.addProperty("Allocation Amount", NumberFormat.getCurrencyInstance(Locale.CANADA).format(election));
            hsa.getAsJsonObject("summary").entrySet().forEach(e -> values.add(e.getKey(), e.getValue()));
        }
        JsonArray benefits = new JsonArray();
        for (String title : values.keySet()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("key", "Normal");
            pair.add("value", values.get(title));
            JsonObject item = new JsonObject();
            item.addProperty("key", "String");
            item.add("value", new JsonObject());
            item.getAsJsonObject("value").add("Contents", list(pair));
            JsonObject description = new JsonObject();
            description.add("ContentItems", list(item));
            JsonObject benefit = new JsonObject();
            benefit.addProperty("Title", title);
            benefit.add("BenefitCoverageDescriptions", list(description));
            benefits.add(benefit);
        }
        JsonObject group = new JsonObject();
        group.addProperty("Title", "Plan summary");
        group.add("Benefits", benefits);
        JsonObject section = new JsonObject();
        section.addProperty("Title", "Health spending account");
        section.add("BenefitGroups", list(group));
        JsonObject plan = new JsonObject();
        plan.addProperty("Code", HSA);
        plan.addProperty("Title", "Health spending account");
        plan.add("BenefitSections", benefits.size() == 0 ? new JsonArray() : list(section));
        return plan;
    }
}
