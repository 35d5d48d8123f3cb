package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static stubs.StandInServer.API;

/**
 * The member API's log-in and start endpoints: configuration values, the challenge-question
 * catalogue, institutions, the coverage that a log-in reads, the member's registration, address
 * and covered lives, and the terms agreement. Data: stubs/data/members.json. Also the shared
 * look-up of a member by the policy and certificate of a path, and the credential check.
 */
public final class MemberApi {
    /** Path of a member's resource: policy/{policy}/certificate/{certificate}/{rest}. */
    public static final String MEMBER = API + "policy/([^/]+)/certificate/([^/]+)/";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private MemberApi() {
    }

    static void register(StandInServer s) {
        s.on("GET", API + "config/NightingaleVersion", c -> list(config(s).get("version")));
        s.on("GET", API + "config/ChallengeQuestionCount", c -> list(config(s).get("challengeQuestionCount")));
        s.on("GET", API + "core/config/S00SACutOVerDate", c -> config(s).get("saCodeCutOffDate"));
        s.on("GET", API + "codes/values/challengeQuestions", c -> s.data("members").get("challengeQuestions"));
        s.on("GET", API + "institution", c -> s.data("members").get("banks"));

        s.on("GET", MEMBER + "coverage", c -> coverage(s, c));
        s.on("GET", MEMBER + "registrationInformation", c -> authorized(s, c).get("registration"));
        s.on("GET", MEMBER + "address", c -> authorized(s, c).get("address"));
        s.on("GET", MEMBER + "coveredLife", c -> authorized(s, c).get("coveredLives"));
        s.on("POST", MEMBER + "updateTAC", c -> {
            authorized(s, c).addProperty("termsAgreed", true);
            return null;
        });
    }

    private static JsonObject config(StandInServer s) {
        return s.data("members").getAsJsonObject("config");
    }

    private static JsonArray list(JsonElement value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    /**
     * The member whose log-in or one of whose certificates the path names, or HTTP 404 when
     * nobody's does.
     */
    public static JsonObject member(StandInServer s, StandInServer.Call call) throws StandInServer.Refusal {
        for (JsonElement element : s.data("members").getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("policy").getAsString().equals(call.arg(1))
                    && member.get("certificate").getAsString().equals(call.arg(2))) {
                return member;
            }
            for (JsonElement certificate : member.getAsJsonArray("certificates")) {
                if (certificate.getAsJsonObject().get("Policy").getAsString().equals(call.arg(1))
                        && certificate.getAsJsonObject().get("Number").getAsString().equals(call.arg(2))) {
                    return member;
                }
            }
        }
        throw StandInServer.status(404);
    }

    /**
     * The member of the path, when the request carries the member's Basic credential: the user
     * name is "policy certificate" of the member's log-in, the password the member's (the
     * spouse's, for the Spouse credential type). A missing or wrong credential gets HTTP 401; the
     * spouse's, while the member has spouse access turned off (as AccountApi stores it), HTTP 403.
     */
    public static JsonObject authorized(StandInServer s, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject member = member(s, call);
        String[] basic = call.basic();
        String passwordKey = "Spouse".equals(call.credentialType()) ? "spousePassword" : "password";
        String login = member.get("policy").getAsString() + " " + member.get("certificate").getAsString();
        if (basic == null || !basic[0].equals(login)
                || !member.has(passwordKey) || !member.get(passwordKey).getAsString().equals(basic[1])) {
            throw StandInServer.status(401);
        }
        JsonObject account = s.data("account").getAsJsonObject("accounts").getAsJsonObject(login.replace(' ', '/'));
        if ("Spouse".equals(call.credentialType()) && (account == null || !account.has("spouseAccess")
                || !account.getAsJsonObject("spouseAccess").get("EnableAccess").getAsBoolean())) {
            throw StandInServer.status(403);
        }
        return member;
    }

    /**
     * The member's certificates, grouped by policy. Certificates whose holder's expiry date has
     * passed are sent too; the app leaves them out.
     */
    private static Object coverage(StandInServer s, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject member = authorized(s, call);
        JsonObject byPolicy = new JsonObject();
        for (JsonElement element : member.getAsJsonArray("certificates")) {
            JsonObject certificate = element.getAsJsonObject();
            String policy = certificate.get("Policy").getAsString();
            if (!byPolicy.has(policy)) {
                byPolicy.add(policy, new JsonArray());
            }
            byPolicy.getAsJsonArray(policy).add(certificate);
        }
        JsonArray wrappers = new JsonArray();
        for (String policy : byPolicy.keySet()) {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("Key", policy);
            wrapper.add("Value", byPolicy.get(policy));
            wrappers.add(wrapper);
        }
        return wrappers;
    }

    /** A date in the app's JSON date format. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static Date parseDate(JsonElement value) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value.getAsString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + value, e);
        }
    }

    static JsonPrimitive text(String value) {
        return new JsonPrimitive(value);
    }
}
