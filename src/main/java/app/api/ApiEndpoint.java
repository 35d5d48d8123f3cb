/*
 * Lists every server endpoint as a relative path template whose %s and %d slots are filled with
 * String.format by the callers. Each constant holds one path, and getUrl returns it unchanged.
 * Most paths begin with a policy and a certificate slot, in that order, and then add
 * endpoint-specific slots. The GET_, POST_, PUT_ and DELETE_ prefixes name the HTTP verb meant for
 * each path, but nothing here enforces it.
 */
package app.api;

/**
 * Relative paths of the API endpoints, as format strings.
 */
public enum ApiEndpoint {

    /**
     * These first constants have no slots, so their getUrl value can be used as is.
     */
    GET_SACODE_CUTOFF("core/config/S00SACutOVerDate"),
    GET_VERSION("config/NightingaleVersion"),
    GET_CHALLENGE_QUESTION_COUNT("config/ChallengeQuestionCount"),
    GET_OFFLINE_CONFIG("offlineConfig"),
    GET_COUNTRIES("codes/data/country"),
    /**
     * The single slot is the parent node ID, so formatting with "ON" gives
     * "codes/data/Province?parentNodeID=ON".
     */
    GET_PROVINCES("codes/data/Province?parentNodeID=%s"),
    GET_CHALLENGE_PROMPTS("codes/values/challengeQuestions"),
    GET_BANKS("institution"),
    GET_BRANCHES("institution/%s"),
    GET_REGISTRATION_INFORMATION("policy/%s/certificate/%s/registrationInformation"),
    GET_ASSOCIATED_COVERAGE("policy/%s/certificate/%s/coverage"),
    /**
     * Arguments are consumed strictly left to right: policy, certificate, benefit, start date, end
     * date, count. Six values are needed, and String.format throws MissingFormatArgumentException
     * if fewer are passed.
     */
    GET_RECENT_CLAIM_HISTORY("policy/%s/certificate/%s/benefits/%s/claimLine?startDate=%s&endDate=%s&count=%s"),
    GET_FULL_CLAIM_HISTORY("policy/%s/certificate/%s/benefits/%s/claimLine?startDate=%s&endDate=%s"),
    /**
     * This path takes seven arguments, the last three going into the query string. String.format
     * inserts them as given, so any URL encoding must be done before formatting.
     */
    GET_CLAIM_DETAIL("policy/%s/certificate/%s/claim/%s/claimLine/%s?claimLineOrder=%s&claimCOBOrder=%s&isHSA=%s"),
    GET_CLAIM_ACCESS("policy/%s/certificate/%s/claimaccess"),
    GET_CLAIM_LIMITS("policy/%s/certificate/%s/benefits/%s/claimlimits"),
    GET_PLAN_BENEFITS("policy/%s/certificate/%s/benefits/%s?coveredLife=%s"),
    GET_PLAN_BENEFIT_ELIGIBILITY("policy/%s/certificate/%s/benefits/%s/%s?coveredLife=%s"),
    /**
     * The drug text is placed in the query string as passed. Text with spaces or '&' has to be
     * encoded by the caller first.
     */
    GET_DRUG_COVERAGE("policy/%s/certificate/%s/benefits/ExtendedHealth/drug?drugText=%s&coveredLife=%s"),
    GET_COVERED_LIVES("policy/%s/certificate/%s/coveredLife"),
    GET_HSA_PLAN_YEARS("policy/%s/certificate/%s/benefits/HealthSpendingAccount/planYears"),
    /**
     * The last slot is %d, so it needs an integral argument. Passing a String here makes
     * String.format throw IllegalFormatConversionException.
     */
    GET_HSA_BALANCE("policy/%s/certificate/%s/benefits/HealthSpendingAccount/accountBalance/%d"),
    GET_SPOUSE_ACCESS("policy/%s/certificate/%s/spouseAccess"),
    GET_ADDRESS("policy/%s/certificate/%s/address"),
    GET_PROVIDERS("policy/%s/certificate/%s/providers/asOfDate/%s"),
    GET_ADDITIONAL_COVERAGE("policy/%s/certificate/%s/coverage/additional/asOfDate/%s"),
    GET_DIRECT_DEPOSIT_INFORMATION("policy/%s/certificate/%s/directDepositInformation"),
    GET_CHALLENGE_QUESTIONS("policy/%s/certificate/%s/challengeQuestion"),
    GET_CLAIM_FORM("policy/%s/certificate/%s/benefits/%s/claimForm"),
    GET_ID_CARD("policy/%s/certificate/%s/idCardAlt"),
    GET_CLAIM_SUBMISSION_BENEFIT_TYPES("policy/%s/certificate/%s/claimSubmissionBenefitTypes/%s"),
    GET_PHARMACY("policy/%s/certificate/%s/benefits/providers/pharmacy?pharmacyName=%s&city=%s&province=%s"),
    GET_DENTAL_PROVIDER("policy/%s/certificate/%s/benefits/providers/Dental?postalCode=%s&lastName=%s"),
    GET_HEALTH_PROVIDER("policy/%s/certificate/%s/benefits/providers/health/%s?postalCode=%s&lastName=%s&license=%s"),

    /**
     * The write endpoints below reuse several GET paths and are told apart only by the HTTP verb
     * the request uses.
     */
    POST_UPDATE_TERMS_AND_CONDITIONS("policy/%s/certificate/%s/updateTAC"),
    POST_CHALLENGE_QUESTION("policy/%s/certificate/%s/challengeQuestion"),
    POST_PROVIDER("policy/%s/certificate/%s/providers/category/%s"),
    POST_ADDITIONAL_COVERAGE("policy/%s/certificate/%s/coverage/additional"),
    POST_CLAIM("policy/%s/certificate/%s/benefits/%s/claim"),
    POST_DRUG_CLAIM("policy/%s/certificate/%s/benefits/drugClaim"),
    POST_REGISTRATION_INFORMATION("policy/%s/certificate/%s/registrationInformation"),
    POST_FEEDBACK("feedback"),
    POST_MEMBER_FEEDBACK("memberFeedback"),
    POST_CLIENT_LOG("clientlog"),

    PUT_DIRECT_DEPOSIT_INFORMATION("policy/%s/certificate/%s/directDepositInformation"),
    PUT_EEOB("policy/%s/certificate/%s/eEOB/%s"),
    PUT_PASSWORD("policy/%s/certificate/%s/password"),
    PUT_REGISTRATION_INFORMATION("policy/%s/certificate/%s/registrationInformation"),
    /**
     * The path ends in lower-case "spouseaccess", unlike GET_SPOUSE_ACCESS, so the two are
     * separate strings and not interchangeable.
     */
    PUT_SPOUSE_ACCESS("policy/%s/certificate/%s/spouseaccess"),
    PUT_ADDRESS("policy/%s/certificate/%s/address"),
    DELETE_DIRECT_DEPOSIT_INFORMATION("policy/%s/certificate/%s/directDepositInformation");


    /**
     * Unformatted template, fixed when the constant is created.
     */
    private final String mUrl;

    ApiEndpoint(String url) {
        mUrl = url;
    }

    /**
     * Returns the raw template with its slots still unfilled; callers must format it before use.
     */
    public String getUrl() {
        return mUrl;
    }
}
