package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.MemberApi.MEMBER;
import static stubs.StandInServer.API;

/**
 * The stand-in's endpoints for registration, password reset by challenge question and the account
 * settings. Data: stubs/data/account.json (countries, provinces, bank branches,
 * per-member settings keyed "policy/certificate", plan members without an online account, and the
 * "mail" the stand-in records in place of sending it). What the member record holds (the
 * registration, the address, the passwords) is changed on the member of members.json as loaded,
 * so that MemberApi's reads and the log-in see the change.
 */
final class AccountApi {
    private static final Pattern APP_VERSION = Pattern.compile("caresnet/([0-9.]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final Pattern ACCOUNT_NUMBER = Pattern.compile("[0-9]{7,12}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(StandInServer s) {
        s.on("GET", API + "codes/data/country", c -> data(s).get("countries"));
        s.on("GET", API + "codes/data/Province", c -> {
            JsonElement provinces = data(s).getAsJsonObject("provinces").get(String.valueOf(c.param("parentNodeID")));
            return provinces == null ? new JsonArray() : provinces;
        });
        s.on("GET", API + "institution/([^/]+)", c -> {
            JsonElement branches = data(s).getAsJsonObject("branches").get(c.arg(1));
            if (branches == null) {
                throw StandInServer.error("620", "The financial institution was not found.");
            }
            return branches;
        });

        s.on("POST", MEMBER + "registrationInformation", c -> createAccount(s, c));
        s.on("PUT", MEMBER + "registrationInformation", c -> updateRegistration(s, c));
        s.on("GET", MEMBER + "challengeQuestion", c -> challengeQuestions(s, c));
        s.on("POST", MEMBER + "challengeQuestion", c -> answerChallenge(s, c));
        s.on("PUT", MEMBER + "password", c -> changePassword(s, c));
        s.on("PUT", MEMBER + "address", c -> changeAddress(s, c));

        s.on("GET", MEMBER + "spouseAccess", c -> {
            MemberApi.authorized(s, c);
            JsonArray list = new JsonArray();
            list.add(spouseAccess(s, c));
            return list;
        });
        s.on("PUT", MEMBER + "spouseaccess", c -> {
            insuredOnly(s, c, "Only the plan member can change spouse access.");
            spouseAccess(s, c).addProperty("EnableAccess", c.json().get("EnableAccess").getAsBoolean());
            return null;
        });

        s.on("GET", MEMBER + "directDepositInformation", c -> {
            MemberApi.authorized(s, c);
            JsonElement record = account(s, c).get("directDeposit");
            if (record == null || record.isJsonNull()) {
                return JsonNull.INSTANCE;
            }
            JsonArray list = new JsonArray();
            list.add(record);
            return list;
        });
        s.on("PUT", MEMBER + "directDepositInformation", c -> changeDirectDeposit(s, c));
        s.on("DELETE", MEMBER + "directDepositInformation", c -> {
            insuredOnly(s, c, "Only the plan member can change direct deposit.");
            JsonElement record = account(s, c).get("directDeposit");
            if (record == null || record.isJsonNull()) {
                throw StandInServer.error("640", "There is no direct deposit information on file.");
            }
            account(s, c).add("directDeposit", JsonNull.INSTANCE);
            return null;
        });
        s.on("PUT", MEMBER + "eEOB/(true|false)", c -> {
            insuredOnly(s, c, "Only the plan member can change paperless options.");
            account(s, c).addProperty("eEOB", Boolean.parseBoolean(c.arg(3)));
            return null;
        });
    }

    private static JsonObject data(StandInServer s) {
        return s.data("account");
    }

    /** The settings this file keeps for the member of the path, created empty on first use. */
    private static JsonObject account(StandInServer s, StandInServer.Call c) {
        JsonObject accounts = data(s).getAsJsonObject("accounts");
        String key = c.arg(1) + "/" + c.arg(2);
        if (!accounts.has(key)) {
            accounts.add(key, new JsonObject());
        }
        return accounts.getAsJsonObject(key);
    }

    private static JsonObject spouseAccess(StandInServer s, StandInServer.Call c) {
        JsonObject account = account(s, c);
        if (!account.has("spouseAccess")) {
            JsonObject access = new JsonObject();
            access.add("EmailAddress", JsonNull.INSTANCE);
            access.addProperty("EnableAccess", false);
            access.add("LastSignIn", JsonNull.INSTANCE);
            access.addProperty("RegistrationStatus", "Not registered");
            access.addProperty("SpouseAccountAvailable", false);
            account.add("spouseAccess", access);
        }
        return account.getAsJsonObject("spouseAccess");
    }

    private static JsonObject insuredOnly(StandInServer s, StandInServer.Call c, String message) throws StandInServer.Refusal {
        JsonObject member = MemberApi.authorized(s, c);
        if ("Spouse".equals(c.credentialType())) {
            throw StandInServer.error("630", message);
        }
        return member;
    }

    /** The member who holds the certificate of the path, or null when nobody does. */
    private static JsonObject memberOrNull(StandInServer s, StandInServer.Call c) {
        try {
            return MemberApi.member(s, c);
        } catch (StandInServer.Refusal notFound) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /**
     * POST registrationInformation: opens the online account of a plan member who has none, when
     * the name, birth date and relationship match the plan's record. The stand-in issues the
     * first password and records it in "mail" in place of e-mailing it.
     */
    private static Object createAccount(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonElement minimum = data(s).get("registrationMinimumAppVersion");
        if (minimum != null && !minimum.isJsonNull()) {
            Matcher agent = APP_VERSION.matcher(String.valueOf(c.headers.get("user-agent")));
            if (!agent.find() || compareVersions(agent.group(1), minimum.getAsString()) < 0) {
                throw StandInServer.error("685", "This version of the app can no longer create accounts. "
                        + "Please <a href=\"https://play.google.com/store/apps/details?id=com.example.mobileclaims\">update the app</a>.");
            }
        }
        JsonObject member = memberOrNull(s, c);
        if (member != null && member.has("password")) {
            throw StandInServer.error("610", "An online account already exists for this certificate.");
        }
        JsonArray unregistered = data(s).getAsJsonArray("unregistered");
        JsonObject record = null;
        for (JsonElement element : unregistered) {
            JsonObject candidate = element.getAsJsonObject();
            if (text(candidate, "policy").equals(c.arg(1)) && text(candidate, "certificate").equals(c.arg(2))) {
                record = candidate;
            }
        }
        if (record == null) {
            throw StandInServer.error("611", "No plan member was found with this policy and certificate number.");
        }
        JsonObject sent = c.json();
        JsonObject holder = record.getAsJsonObject("holder");
        String birthDate = text(sent, "DateOfBirth");
        if (!text(sent, "FirstName").equalsIgnoreCase(text(holder, "FirstName"))
                || !text(sent, "LastName").equalsIgnoreCase(text(holder, "LastName"))
                || birthDate.length() < 10 || !birthDate.substring(0, 10).equals(text(holder, "DateOfBirth").substring(0, 10))
                || !text(sent, "RelationshipType").equals(text(holder, "RelationshipType"))) {
            throw StandInServer.error("612", "The details you entered do not match our records.");
        }
        checkEmail(sent);
        checkQuestions(s, sent);

        JsonObject created = record.deepCopy();
        created.remove("holder");
        String password = newPassword();
        created.addProperty("password", password);
        JsonObject registration = sent.deepCopy();
        registration.remove("Password");
        created.add("registration", registration);
        s.data("members").getAsJsonArray("members").add(created);
        unregistered.remove(record);
        mail(s, text(sent, "EmailAddress"), c, "Your new account", password);
        return null;
    }

    /**
     * PUT registrationInformation: the e-mail address, the consent options and the challenge
     * questions; the identity fields stay as the plan holds them.
     */
    private static Object updateRegistration(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = MemberApi.authorized(s, c);
        JsonObject sent = c.json();
        checkEmail(sent);
        checkQuestions(s, sent);
        JsonObject registration = member.getAsJsonObject("registration");
        registration.addProperty("EmailAddress", text(sent, "EmailAddress"));
        for (String flag : new String[] {"ReceiveNews", "ProvideFeedback", "NegativeOptOut"}) {
            registration.addProperty(flag, sent.has(flag) && sent.get(flag).getAsBoolean());
        }
        JsonArray questions = sent.getAsJsonArray("ChallengeQuestions").deepCopy();
        for (JsonElement question : questions) {
            question.getAsJsonObject().add("UserResponse", JsonNull.INSTANCE);
        }
        registration.add("ChallengeQuestions", questions);
        return null;
    }

    private static void checkEmail(JsonObject sent) throws StandInServer.Refusal {
        if (!EMAIL.matcher(text(sent, "EmailAddress")).matches()) {
            throw StandInServer.error("613", "Please enter a valid e-mail address.");
        }
    }

    /** As many questions as the configuration asks, each from the catalogue, once, with an answer and a hint. */
    private static void checkQuestions(StandInServer s, JsonObject sent) throws StandInServer.Refusal {
        JsonElement list = sent.get("ChallengeQuestions");
        int count = s.data("members").getAsJsonObject("config").get("challengeQuestionCount").getAsInt();
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() != count) {
            throw StandInServer.error("614", "Please choose " + count + " challenge questions.");
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject question = element.getAsJsonObject();
            if (!s.data("members").getAsJsonArray("challengeQuestions").contains(question.get("Question"))
                    || !seen.add(text(question, "Question"))) {
                throw StandInServer.error("615", "Each challenge question must be a different one from the list.");
            }
            if (text(question, "ExpectedResponse").isEmpty() || text(question, "Hint").isEmpty()) {
                throw StandInServer.error("616", "Every challenge question needs an answer and a hint.");
            }
        }
    }

    /**
     * The challenge questions of the account that the credential type names: the member's, or
     * the spouse's ("spouseChallengeQuestions"). Empty when that account does not exist.
     */
    private static JsonArray questionsOf(JsonObject member, StandInServer.Call c) {
        boolean spouse = "Spouse".equals(c.credentialType());
        if (member == null || !member.has(spouse ? "spousePassword" : "password")) {
            return new JsonArray();
        }
        if (spouse) {
            return member.has("spouseChallengeQuestions") ? member.getAsJsonArray("spouseChallengeQuestions") : new JsonArray();
        }
        return member.getAsJsonObject("registration").getAsJsonArray("ChallengeQuestions");
    }

    /**
     * GET challengeQuestion, before log-in: the questions and hints of the member's or the
     * spouse's account, without their answers. Unknown identification gets an empty list (the
     * app's own test of a mismatch).
     */
    private static Object challengeQuestions(StandInServer s, StandInServer.Call c) {
        JsonObject member = memberOrNull(s, c);
        JsonObject info = new JsonObject();
        info.addProperty("PolicyCode", c.arg(1));
        info.addProperty("CertificateNumber", c.arg(2));
        JsonArray questions = new JsonArray();
        for (JsonElement element : questionsOf(member, c)) {
            JsonObject question = new JsonObject();
            question.add("Question", element.getAsJsonObject().get("Question"));
            question.add("Hint", element.getAsJsonObject().get("Hint"));
            question.add("ExpectedResponse", JsonNull.INSTANCE);
            question.add("UserResponse", JsonNull.INSTANCE);
            questions.add(question);
        }
        info.add("ChallengeQuestions", questions);
        JsonArray list = new JsonArray();
        list.add(info);
        return list;
    }

    /**
     * POST challengeQuestion: a right answer (case and outer spaces aside) resets the password of
     * the member's or the spouse's account to a new one, recorded in "mail" (to the spouse's
     * address of the spouse access) in place of e-mailing it.
     */
    private static Object answerChallenge(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = memberOrNull(s, c);
        JsonObject sent = c.json();
        boolean right = false;
        for (JsonElement element : questionsOf(member, c)) {
            JsonObject question = element.getAsJsonObject();
            right |= text(question, "Question").equals(text(sent, "Question"))
                    && text(question, "ExpectedResponse").equalsIgnoreCase(text(sent, "UserResponse"));
        }
        if (!right) {
            throw StandInServer.error("621", "The answer does not match our records.");
        }
        boolean spouse = "Spouse".equals(c.credentialType());
        String password = newPassword();
        member.addProperty(spouse ? "spousePassword" : "password", password);
        mail(s, text(spouse ? spouseAccess(s, c) : member.getAsJsonObject("registration"), "EmailAddress"), c,
                "Your password has been reset", password);
        return null;
    }

    /** PUT password: the old password must be the current one of the credential type. */
    private static Object changePassword(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = MemberApi.authorized(s, c);
        String key = "Spouse".equals(c.credentialType()) ? "spousePassword" : "password";
        JsonObject sent = c.json();
        if (!text(sent, "oldPassword").equals(member.get(key).getAsString())) {
            throw StandInServer.error("622", "The current password is incorrect.");
        }
        if (text(sent, "newPassword").isEmpty()) {
            throw StandInServer.error("623", "Please enter a new password.");
        }
        member.addProperty(key, sent.get("newPassword").getAsString());
        return null;
    }

    /**
     * PUT address: a known country and, where the country has provinces, one of them. Fields the
     * app leaves out (the phone number) keep their value.
     */
    private static Object changeAddress(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        JsonObject member = insuredOnly(s, c, "Only the plan member can change the mailing address.");
        JsonObject sent = c.json();
        JsonObject country = sent.has("Country") && sent.get("Country").isJsonObject() ? sent.getAsJsonObject("Country") : new JsonObject();
        JsonElement provinces = data(s).getAsJsonObject("provinces").get(text(country, "ID"));
        if (provinces == null) {
            throw StandInServer.error("631", "Please choose a country from the list.");
        }
        if (provinces.getAsJsonArray().size() > 0) {
            JsonElement province = sent.get("Province");
            boolean known = false;
            for (JsonElement element : provinces.getAsJsonArray()) {
                known |= province != null && province.isJsonObject()
                        && text(element.getAsJsonObject(), "ID").equals(text(province.getAsJsonObject(), "ID"));
            }
            if (!known) {
                throw StandInServer.error("632", "Province is not valid for the selected country.");
            }
        }
        if (text(sent, "Line1").isEmpty()) {
            throw StandInServer.error("633", "Please enter the first address line.");
        }
        JsonElement old = member.get("address");
        if (old != null && old.isJsonObject()) {
            for (String key : old.getAsJsonObject().keySet()) {
                if (!sent.has(key)) {
                    sent.add(key, old.getAsJsonObject().get(key));
                }
            }
        }
        member.add("address", sent);
        return null;
    }

    /** PUT directDepositInformation: a known bank and one of its branches, and a 7 to 12 digit account. */
    private static Object changeDirectDeposit(StandInServer s, StandInServer.Call c) throws StandInServer.Refusal {
        insuredOnly(s, c, "Only the plan member can change direct deposit.");
        JsonObject sent = c.json();
        boolean bankKnown = false;
        for (JsonElement bank : s.data("members").getAsJsonArray("banks")) {
            bankKnown |= text(bank.getAsJsonObject(), "InstitutionID").equals(text(sent, "InstitutionId"))
                    && text(bank.getAsJsonObject(), "InstitutionNumber").equals(text(sent, "InstitutionNumber"));
        }
        if (!bankKnown) {
            throw StandInServer.error("641", "Please choose your bank.");
        }
        boolean branchKnown = false;
        for (JsonElement branch : data(s).getAsJsonObject("branches").getAsJsonArray(text(sent, "InstitutionId"))) {
            branchKnown |= text(branch.getAsJsonObject(), "TransitNumber").equals(text(sent, "TransitNumber"));
        }
        if (!branchKnown) {
            throw StandInServer.error("642", "The transit number is not a branch of this bank.");
        }
        if (!ACCOUNT_NUMBER.matcher(text(sent, "AccountNumber")).matches()) {
            throw StandInServer.error("643", "The account number must have 7 to 12 digits.");
        }
        JsonObject record = sent.deepCopy();
        record.addProperty("AccountNumberId", "1");
        account(s, c).add("directDeposit", record);
        return null;
    }

    private static String newPassword() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return password.toString();
    }

    /** Records a message in place of sending it. */
    private static void mail(StandInServer s, String to, StandInServer.Call c, String subject, String password) {
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("policy", c.arg(1));
        message.addProperty("certificate", c.arg(2));
        message.addProperty("subject", subject);
        message.addProperty("password", password);
        data(s).getAsJsonArray("mail").add(message);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
