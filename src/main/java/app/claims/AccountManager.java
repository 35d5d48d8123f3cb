package app.claims;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.benefits.PBCBenefitEligibilityDetail;
import com.gallador.caresnet.model.benefits.PBCDrugCoverage;
import com.gallador.caresnet.model.benefits.PBCPlanBenefits;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.certificate.PBCCertificateWrapper;
import com.gallador.caresnet.model.certificate.PBCClaim;
import com.gallador.caresnet.model.certificate.PBCConsentOptions;
import com.gallador.caresnet.model.certificate.PBCCoveredLife;
import com.gallador.caresnet.model.certificate.PBCPassword;
import com.gallador.caresnet.model.certificate.PBCSpouseAccess;
import com.gallador.caresnet.model.claim.PBCClaimLimits;
import com.gallador.caresnet.model.credential.PBCChallengeQuestion;
import com.gallador.caresnet.model.credential.PBCMemberCredential;
import com.gallador.caresnet.model.credential.PBCRegistrationInfo;
import com.gallador.caresnet.model.directdeposit.PBCBank;
import com.gallador.caresnet.model.directdeposit.PBCBranch;
import com.gallador.caresnet.model.directdeposit.PBCDirectDepositInformation;
import com.gallador.caresnet.model.hsa.PBCHsaBalance;
import com.gallador.caresnet.model.hsa.PBCHsaPlanYear;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.AppUtils;
import com.gallador.caresnet.util.PBCJsonConverter;
import com.gallador.caresnet.util.RelationshipType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import app.api.ApiEndpoint;

/**
 * AccountManager manages the users' accounts.
 */
public enum AccountManager {
    /**
     * Single shared instance. The cached account state lives here for the whole process and is
     * reset by logout().
     */
    INSTANCE;

    public static final String CURRENT_CERTIFICATE = "CURRENT_CERTIFICATE";
    
    /**
     * The type of result depends on the request. On failure most requests pass null, but those
     * that cache their value pass the previously cached value, possibly null.
     */
    public interface ResultCallback<T> {
        /**
         * @param result
         *            Can be any class object
         * @param errs
         *            Array of errors. Null if no error occurred.
         */
        void onResult(T result, PBCError[] errs);
    }

    private static final String TAG = AccountManager.class.getCanonicalName();
    private List<PBCCertificate> mCertificates;
    /**
     * Set by login() and setCurrentCertificate(). Every request built from the current
     * certificate's policy and number requires it to be non-null, i.e. a successful login.
     */
    private PBCCertificate mCurrentCertificate;
    private List<PBCCoveredLife> mCoveredLives;
    private List<String> mAllChallengeQuestions;
    private List<PBCChallengeQuestion> mChallengeQuestions;
    private List<PBCBank> mBanks;
    private List<PBCBranch> mBranches;
    private String mVersion;
    private PBCClaimLimits mClaimLimits;
    /**
     * -1 means the count has not been fetched yet. getChallengeQuestionCount() sets it and
     * clearAll() restores -1.
     */
    private int mNumberOfQuestions = -1;
    private PBCConsentOptions mConsentOptions;
    private Date mSACodeCuteOffDate;

    private PBCRegistrationInfo mRegistrationInfo;
    private PBCSpouseAccess mSpouseAccess;

    private AccountManager() {
    }

    /**
     * Clear all cached responses of REST APIs.
     */
    private void clearAll() {
        // Resets every cached response and the current certificate, and returns mNumberOfQuestions
        // to -1. mConsentOptions and the SA code cutoff date are not reset here and survive a
        // logout.
        mVersion = null;
        mCertificates = null;
        mCoveredLives = null;
        mAllChallengeQuestions = null;
        mChallengeQuestions = null;
        mBanks = null;
        mBranches = null;
        mCurrentCertificate = null;
        mRegistrationInfo = null;
        mSpouseAccess = null;
        mNumberOfQuestions = -1;
        mClaimLimits = null;
        ServerManager.INSTANCE.cancelAllRequests();
    }

    /**
     * Request for account creation.
     *
     * @param act
     *            Activity context
     * @param policyNumber
     *            The policy number for registration
     * @param dependentCode
     *            The dependent code for registration
     * @param registrationInfo
     *            User registration information
     * @param callback
     *            Call back function being called on success or failure. {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void createAccount(Context act, String policyNumber, String dependentCode, PBCRegistrationInfo registrationInfo,
                              final ClaimManager.ErrorCallback callback) {
        // Policy number and dependent code go into the URL as given, without encoding.
        String url = String.format(ApiEndpoint.POST_REGISTRATION_INFORMATION.getUrl(), policyNumber, dependentCode);
        String body = PBCJsonConverter.createGson(act).toJson(registrationInfo);
        // The Gson output is parsed again because ServerManager.post takes a JsonObject.
        // registrationInfo must not be null: Gson serializes null as the JSON literal null, and
        // getAsJsonObject() then throws IllegalStateException.
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.post(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request for the deletion of user's direct deposit information.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure. {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void deleteDirectDeposit(Context act, final ClaimManager.ErrorCallback callback) {
        String url = String.format(ApiEndpoint.DELETE_DIRECT_DEPOSIT_INFORMATION.getUrl(), mCurrentCertificate.getPolicy(),
                mCurrentCertificate.getNumber());
        ServerManager.INSTANCE.delete(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request for all the supported challenge questions.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure. {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void getAllChallengeQuestions(Context act, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.GET_CHALLENGE_PROMPTS.getUrl();
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // On error the previously cached list is kept.
                    mAllChallengeQuestions = PBCJsonConverter.deserializeList(act, response, String.class);
                }
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Get bank info with the matched institution number.
     *
     * @param institutionNumber
     *            Institution number to match the requested bank
     * @return Bank matched. Null if not found.
     */
    public PBCBank getBank(String institutionNumber) {
        // Requires a successful getBanks(): mBanks is null before that and after logout, and the
        // loop would then throw NullPointerException. Returns the first bank whose institution
        // number equals the argument; a null argument matches nothing.
        for (PBCBank bank : mBanks) {
            if (bank.getInstitutionNumber().equals(institutionNumber)) {
                return bank;
            }
        }
        return null;
    }

    /**
     * Request for a list of banks information.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getBanks(final Context act, final ResultCallback callback) {
        String url = ApiEndpoint.GET_BANKS.getUrl();
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // On error the cache is kept, so the callback receives the previously fetched
                    // list, or null, together with the errors.
                    mBanks = PBCJsonConverter.deserializeList(act, response, PBCBank.class);
                }
                if (callback != null) {
                    callback.onResult(mBanks, errs);
                }
            }
        });
    }

    /**
     * Get branch info with the matched transit number.
     *
     * @param transitNumber
     *            Transit number to match the requested branch
     * @return Branch matched. Null if not found.
     */
    public PBCBranch getBranch(String transitNumber) {
        // Requires a successful getBranches(); mBranches is null before that and after logout.
        // Only the branches of the bank requested last are searched, and the first match wins.
        for (PBCBranch branch : mBranches) {
            if (branch.getTransitNumber().equals(transitNumber)) {
                return branch;
            }
        }
        return null;
    }

    /**
     * Request for a list of branches information by given bank number.
     *
     * @param act
     *            Activity context
     * @param bankNumber
     *            Bank number
     * @param callback
     *            Call back function being called on success or failure. {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void getBranches(final Context act, String bankNumber, final ClaimManager.ErrorCallback callback) {
        // The bank number is percent-encoded with Uri.encode before it goes into the URL.
        final String url = String.format(ApiEndpoint.GET_BRANCHES.getUrl(), Uri.encode(bankNumber));
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // Each successful call replaces the whole cache, so it holds branches of one
                    // bank only.
                    mBranches = PBCJsonConverter.deserializeList(act, response, PBCBranch.class);
                }
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * If user has successfully logged in, this will give a list of {@link PBCCertificate} found.
     *
     * @return A list of {@link PBCCertificate}
     */
    public List<PBCCertificate> getCertificates() {
        return mCertificates;
    }

    /**
     * Set the current certificate.
     *
     * @param act
     *              Activity context
     * @param certificate
     *            The certificate set for being the current one
     */
    public void setCurrentCertificate(Context act, PBCCertificate certificate) {
        // Reselecting the same instance, compared by reference, keeps the covered-lives cache. Any
        // other certificate, including null, drops it, because those lives belong to the previous
        // certificate.
        if (mCurrentCertificate == certificate) {
            return;
        }
        mCurrentCertificate = certificate;
        mCoveredLives = null;
    }

    /**
     * If user has successfully logged in, this will give the current {@link PBCCertificate} being used.
     *
     * @return The current {@link PBCCertificate}
     */
    public PBCCertificate getCurrentCertificate() {
        return mCurrentCertificate;
    }

    /**
     * Get cached consent options.
     *
     * @return Consent options
     */
    public PBCConsentOptions getConsentOptions() {
        return mConsentOptions;
    }

    /**
     * If user has successfully logged in, this will get {@link PBCCoveredLife} by using current {@link PBCCertificate}.
     * The result is cached and can be read with {@link AccountManager#getCachedCoveredLives()}.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getCoveredLives(final Context act, final ResultCallback callback) {
        String url = String.format(ApiEndpoint.GET_COVERED_LIVES.getUrl(), mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                // The cache is reset to an empty list first. After a failed request
                // getCachedCoveredLives() therefore returns an empty list, not the lives of an
                // earlier call.
                mCoveredLives = new ArrayList<PBCCoveredLife>();
                if (errs == null) {
                    mCoveredLives = PBCJsonConverter.deserializeList(act, response, PBCCoveredLife.class);
                }
                if (callback != null) {
                    // An empty list, whether caused by an error or by an empty response, is
                    // reported as a null result.
                    callback.onResult(mCoveredLives.isEmpty() ? null : mCoveredLives, errs);
                }
            }
        });
    }

    /**
     * Null before the first getCoveredLives() response, after logout and after switching
     * certificates; an empty list after a failed request.
     */
    public List<PBCCoveredLife> getCachedCoveredLives(){
        return mCoveredLives;
    }

    /**
     * Get a list of drug coverage details from a code by using the current {@link PBCCertificate}.
     *
     * @param act
     *            Activity context
     * @param drugCode
     *            Drug code
     * @param quantity
     *            The quantity of drug
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getDrugCoverage(final Context act, String drugCode, int quantity, final ResultCallback callback) {
        String url = ApiEndpoint.GET_DRUG_COVERAGE.getUrl();
        try {
            // URLEncoder uses form encoding: a space becomes "+", not "%20" as with Uri.encode in
            // getBranches(). The catch exists only because the method declares a checked
            // exception, and every JVM supports UTF-8.
            drugCode = URLEncoder.encode(drugCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 is not supported!", e);
        }
        // Placeholders receive policy, certificate number, encoded drug code and quantity, in that
        // order.
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), drugCode, quantity);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                List<PBCDrugCoverage> drugCoverages = null;
                // A response that is null with no errors still yields a null result.
                if (errs == null && response != null) {
                    drugCoverages = PBCJsonConverter.deserializeList(act, response, PBCDrugCoverage.class);
                }
                if (callback != null) {
                    callback.onResult(drugCoverages, errs);
                }
            }
        });
    }

    /**
     * Request to get the login result by passing the policy number, dependent code and member type.
     * If successfully logged in, {@link AccountManager#getCertificates()} can be used to get all the certificates of the user.
     *
     * @param act
     *            Activity context
     * @param policyNumber
     *            The login policy number
     * @param dependentCode
     *            The login dependent code
     * @param password
     *            The login password
     * @param memberType
     *            Member relationship
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void login(final Context act, final String policyNumber, final String dependentCode, String password, RelationshipType memberType, final ResultCallback callback) {
        String url = ApiEndpoint.GET_ASSOCIATED_COVERAGE.getUrl();
        PBCMemberCredential credential = new PBCMemberCredential(act, policyNumber, dependentCode, password, memberType);
        // The credential is installed before the request is issued and removed again on any error,
        // so a failed login never leaves it set in ServerManager.
        ServerManager.INSTANCE.setCredential(credential);
        ServerManager.INSTANCE.get(act, String.format(url, policyNumber, dependentCode), null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs != null) {
                    ServerManager.INSTANCE.setCredential(null);
                    if(callback != null){
                        callback.onResult(null, errs);
                    }
                } else {
                    // The certificate cache and current certificate are reset only once a response
                    // without errors arrives. A failed login leaves the previous values in place,
                    // though its credential has been cleared.
                    mCertificates = new ArrayList<PBCCertificate>();
                    mCurrentCertificate = null;
                    boolean pending = false;
                    try {
                        List<PBCCertificateWrapper> wrappers = PBCJsonConverter.deserializeList(act, response, PBCCertificateWrapper.class);
                        for (PBCCertificateWrapper wrapper : wrappers) {
                            if (wrapper.getCertificates() != null) {
                                mCertificates.addAll(wrapper.getCertificates());
                            }
                        }

                        // drop expired certificates
                        if (!mCertificates.isEmpty()) {
                            // The ListIterator lets entries be removed while walking the list.
                            // Removing through the list itself inside a for-each loop would throw
                            // ConcurrentModificationException.
                            for (ListIterator<PBCCertificate> it = mCertificates.listIterator(); it.hasNext(); ) {
                                PBCCertificate cert = it.next();
                                // A certificate is dropped when its holder's expiry instant is
                                // strictly before now; one expiring exactly now is kept. Any
                                // removal sets pending, which turns an otherwise empty result into
                                // the "certificate pending" error instead of "not found".
                                if (cert.getHolder().getExpiryDate().getTime() < Calendar.getInstance().getTime().getTime()) {
                                    it.remove();
                                    pending = true;
                                }
                            }
                            // Sorting uses PBCCertificate's natural order. That order decides
                            // which certificate becomes current below: the first one matching the
                            // login policy number, or else element 0.
                            Collections.sort(mCertificates);
                        }
                    } catch (JsonSyntaxException jsonEx) {
                        Log.e(TAG, "Unable to parse the login response", jsonEx);
                        ServerManager.INSTANCE.setCredential(null);
                        if (callback != null) {
                            callback.onResult(null, new PBCError[] { new PBCError(jsonEx.getMessage()) });
                        }
                        return;
                    }

                    // set current certificate if there's anything found
                    if (!mCertificates.isEmpty()) {
                        // Prefers the first certificate, in sorted order, whose policy equals the
                        // policy number used to log in. When none matches, the first certificate
                        // of the sorted list is used.
                        for (PBCCertificate cert : mCertificates) {
                            if (cert.getPolicy().equals(policyNumber)) {
                                mCurrentCertificate = cert;
                                break;
                            }
                        }
                        if (mCurrentCertificate == null) {
                            mCurrentCertificate = mCertificates.get(0);
                        }
                    }
                    else {
                        // Reached only when every certificate was removed as expired. Returning
                        // here keeps the not-found error below from being sent as well.
                        if (pending)
                        {
                            PBCError[] errors = new PBCError[1];
                            errors[0] = new PBCError(act.getString(R.string.error_message_certificate_pending));
                            callback.onResult(null, errors);
                            return;
                        }
                    }

                // On success the result argument is always null; callers read getCertificates()
                // and getCurrentCertificate() instead.
                if(mCurrentCertificate == null){
                    PBCError[] errors = new PBCError[1];
                    errors[0] = new PBCError(act.getString(R.string.error_message_certificate_not_found));
                    callback.onResult(null, errors);
                }
                else {
                    callback.onResult(null, null);
                }
                }
            }
        });
    }

    /**
     * Clear all the cached data and optionally start the login activity.
     *
     * @param act
     *            Activity context
     * @param needToStartLoginActivity if should start login activity
     */
    public void logout(FragmentActivity act, boolean needToStartLoginActivity) {
        // The credential is cleared first, then ClaimManager's caches, then this manager's caches,
        // which also cancels pending requests.
        ServerManager.INSTANCE.setCredential(null);
        ClaimManager.INSTANCE.clearAll();
        clearAll();
        // The login screen opens only when asked for and only while the activity is still active.
        // finish() removes the current activity, so back navigation does not return to it.
        if (needToStartLoginActivity && AppUtils.isActivityActive(act)) {
            Intent intent = new Intent(act, PBCLoginActivity.class);
            act.startActivity(intent);
            act.finish();
        }
    }

    /**
     * Update with PUT method for changing password.
     *
     * @param act
     *            Activity context
     * @param password
     *            The {@link PBCPassword} to send
     * @param callback
     *            Call back function being called on success or failure. {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updatePassword(Context act, final PBCPassword password, final ClaimManager.ErrorCallback callback) {
        String url = String.format(ApiEndpoint.PUT_PASSWORD.getUrl(), mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(password);
        // password must not be null, or getAsJsonObject() throws IllegalStateException on the
        // serialized JSON null.
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request the claim form of the given claim ID. The callback always receives a null result.
     *
     * @param act
     *            Activity context
     * @param claimId
     *            Claim ID
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getClaimForm(Context act, String claimId, final ResultCallback callback) {
        String url = ApiEndpoint.GET_CLAIM_FORM.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), claimId);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onResult(null, errs);
                }
            }
        });
    }

    /**
     * Get claim details from the given parameters.
     *
     * @param act
     *            Activity context
     * @param claimId
     *            Claim ID
     * @param fromDate
     *            The filter starting date
     * @param toDate
     *            The filter ending date
     * @param status
     *            Filter paid/unpaid claims
     * @param includeTotals
     *            Include totals or not
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getClaimDetails(final Context act, String claimId, String fromDate, String toDate, String status,
                                boolean includeTotals, final ResultCallback callback) {
        String url = ApiEndpoint.GET_CLAIM_DETAIL.getUrl();
        // The flag is sent as "1" or "0".
        String showTotals = includeTotals ? "1" : "0";
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), claimId, fromDate, toDate,
                status, showTotals);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                PBCClaim claim = null;
                List<PBCClaim> claims;
                // Because of short-circuit evaluation, toList runs only when there are no errors.
                // Only the first claim is returned, and an empty list gives a null result.
                if (errs == null && !(claims = PBCJsonConverter.deserializeList(act, response, PBCClaim.class)).isEmpty()) {
                    claim = claims.get(0);
                }
                if (callback != null) {
                    callback.onResult(claim, errs);
                }
            }
        });
    }

    /**
     * Get paid claim history items by using the current {@link PBCCertificate}.
     *
     * @param act
     *            Activity context
     * @param memberId
     *            Member identifier for the claim history
     * @param fromDate
     *            The filter starting date
     * @param toDate
     *            The filter ending date
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getRecentClaimHistory(final Context act, String memberId, Date fromDate, Date toDate, final ResultCallback callback) {
        // Both dates are rendered in PBCJsonConverter's date format before being placed in the
        // URL.
        String from = PBCJsonConverter.formatDate(act, fromDate);
        String to = PBCJsonConverter.formatDate(act, toDate);
        String url = ApiEndpoint.GET_RECENT_CLAIM_HISTORY.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), memberId, from, to,
                act.getString(R.string.filter_claim_status_paid));
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                List<PBCClaim> claimItems = null;
                if (errs == null) {
                    claimItems = PBCJsonConverter.deserializeList(act, response, PBCClaim.class);
                }
                if (callback != null) {
                    callback.onResult(claimItems, errs);
                }
            }
        });
    }

    /**
     * Get claim limits from the given parameters and the current {@link PBCCertificate}.
     *
     * @param act
     *            Activity context
     * @param claimLimitCode
     *            Identifier of claim limit
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getClaimLimits(final Context act, String claimLimitCode, final ResultCallback callback) {
        String url = ApiEndpoint.GET_CLAIM_LIMITS.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), claimLimitCode);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                // Cleared before parsing, so a failed request also empties getCachedClaimLimits().
                mClaimLimits = null;
                if (errs == null) {
                    // Only the first element is kept. The response must hold at least one, since
                    // get(0) on an empty list throws IndexOutOfBoundsException.
                    mClaimLimits = PBCJsonConverter.deserializeList(act, response, PBCClaimLimits.class).get(0);
                }
                if (callback != null) {
                    callback.onResult(mClaimLimits, errs);
                }
            }
        });
    }

    public PBCClaimLimits getCachedClaimLimits(){
        return mClaimLimits;
    }

    /**
     * Request for existing user challenge questions for the registration purpose.
     *
     * @param act
     *            Activity context
     * @param policyCert
     *            User entered policy number for retrieving user challenge question
     * @param dependentCert
     *            User entered dependent for retrieving user challenge question
     * @param type
     *            User selected member type {@link RelationshipType}
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getUserChallengeQuestions(final Context act, String policyCert, String dependentCert, RelationshipType type, final ResultCallback callback) {
        String url = ApiEndpoint.GET_CHALLENGE_QUESTIONS.getUrl();
        url = String.format(url, policyCert, dependentCert);
        // No password exists yet at this point in registration, so the credential is built with an
        // empty one and installed before the request. Unlike login(), it is not cleared on error.
        PBCMemberCredential credential = new PBCMemberCredential(act, policyCert, dependentCert, "", type);
        ServerManager.INSTANCE.setCredential(credential);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    PBCRegistrationInfo registrationInfo = PBCJsonConverter.deserializeList(act, response, PBCRegistrationInfo.class).get(0);
                    // Stored in mChallengeQuestions. The no-argument getUserChallengeQuestions()
                    // reads mRegistrationInfo instead, so it does not see this list.
                    mChallengeQuestions = registrationInfo.getChallengeQuestions();
                }
                if (callback != null) {
                    // On error the list from an earlier successful call, or null, is passed back.
                    callback.onResult(mChallengeQuestions, errs);
                }
            }
        });
    }

    /**
     * Request to post user challenge question for the registration purpose.
     *
     * @param act
     *            Activity context
     * @param policyNumber
     *            User entered policy number for posting user challenge question
     * @param dependentCode
     *            User entered dependent for posting user challenge question
     * @param challengeQuestion
     *            The challenge question for registration
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void postUserChallengeQuestion(Context act, String policyNumber, String dependentCode, PBCChallengeQuestion challengeQuestion, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.POST_CHALLENGE_QUESTION.getUrl();
        url = String.format(url, policyNumber, dependentCode);
        String body = PBCJsonConverter.createGson(act).toJson(challengeQuestion);
        // challengeQuestion must serialize to a JSON object; a null argument makes
        // getAsJsonObject() throw.
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.post(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request to update user's challenge question.
     *
     * @param act
     *            Activity context
     * @param registrationInfo
     *            User registration information which consists of challenge question needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateUserChallengeQuestion(Context act, PBCRegistrationInfo registrationInfo, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_REGISTRATION_INFORMATION.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(registrationInfo);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request to update user's email address.
     *
     * @param act
     *            Activity context
     * @param registrationInfo
     *            User registration information which consists of email address needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateEmailAddress(Context act, PBCRegistrationInfo registrationInfo, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_REGISTRATION_INFORMATION.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(registrationInfo);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    public void putEEOB(Context act, boolean status, final ResultCallback callback) {
        // status is sent as the text "true" or "false"; the raw response is passed to the
        // callback.
        String url = String.format(ApiEndpoint.PUT_EEOB.getUrl(), getCurrentCertificate().getPolicy(),
                getCurrentCertificate().getNumber(), Boolean.toString(status));
        ServerManager.INSTANCE.put(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onResult(response, errs);
                }
            }
        });

    }
    /**
     * Request to update user's mailing address.
     *
     * @param act
     *            Activity context
     * @param address
     *            User mailing address needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateMailingAddress(Context act, PBCAddress address, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_ADDRESS.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(address);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // The address is copied into ClaimManager's cache only after the server
                    // accepts the change; a failed update leaves that cache untouched.
                    ClaimManager.INSTANCE.setAddress(address);
                }
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request to update spouse access.
     *
     * @param act
     *            Activity context
     * @param spouseAccess
     *            Spouse access information needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateSpouseAccess(Context act, PBCSpouseAccess spouseAccess, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_SPOUSE_ACCESS.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(spouseAccess);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request to update direct deposit information.
     *
     * @param act
     *            Activity context
     * @param directDepositInformation
     *            Direct deposit information needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateDirectDepositInformation(Context act, PBCDirectDepositInformation directDepositInformation, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_DIRECT_DEPOSIT_INFORMATION.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(directDepositInformation);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // The information is copied into ClaimManager's cache only after the server
                    // accepts it; a failed update leaves that cache untouched.
                    ClaimManager.INSTANCE.setDirectDepositInformation(directDepositInformation);
                }
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Request to update terms and conditions agreement.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void updateTermsAndConditions(Context act, final ResultCallback callback) {
        String url = ApiEndpoint.POST_UPDATE_TERMS_AND_CONDITIONS.getUrl();
        url = String.format(url, getCurrentCertificate().getPolicy(),
                getCurrentCertificate().getNumber());

        // Posted without a body; the raw response is passed to the callback.
        ServerManager.INSTANCE.post(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onResult(response, errs);
                }
            }
        });
    }

    /**
     * Request to update user's consent options.
     *
     * @param act
     *            Activity context
     * @param questions
     *            User registration information which consists of the consent options needed to be updated
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void updateConsentOptions(Context act, PBCRegistrationInfo questions, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.PUT_REGISTRATION_INFORMATION.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        String body = PBCJsonConverter.createGson(act).toJson(questions);
        JsonObject bodyInJsonObject = new JsonParser().parse(body).getAsJsonObject();
        ServerManager.INSTANCE.put(act, url, bodyInJsonObject, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

    /**
     * Get cached list of all supported challenge questions.
     *
     * @return List of challenge questions
     */
    public List<String> getAllChallengeQuestions() {
        return mAllChallengeQuestions;
    }

    /**
     * Get cached list of bank info {@link PBCBank}.
     *
     * @return List of bank info {@link PBCBank}
     */
    public List<PBCBank> getBanks() {
        return mBanks;
    }

    /**
     * Get cached list of branch info {@link PBCBranch}.
     *
     * @return List of branch info {@link PBCBranch}
     */
    public List<PBCBranch> getBranches() {
        return mBranches;
    }

    /**
     * Get cached spouse access.
     *
     * @return Spouse access information
     */
    public PBCSpouseAccess getSpouseAccess() {
        return mSpouseAccess;
    }

    /**
     * Get the password challenge questions of the cached registration information.
     *
     * @return A list of password challenge questions
     */
    public List<PBCChallengeQuestion> getUserChallengeQuestions() {
        // Requires a successful getRegistrationInformation(); mRegistrationInfo is null before
        // that and after logout.
        return mRegistrationInfo.getChallengeQuestions();
    }

    /**
     * Get policy certificate registration information which is cached.
     *
     * @return Policy certificate registration information
     */
    public PBCRegistrationInfo getRegistrationInfo() {
        return mRegistrationInfo;
    }

    /**
     * Request for the registration information of the current certificate.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getRegistrationInformation(Context act, final ResultCallback callback) {
        String url = String.format(ApiEndpoint.GET_REGISTRATION_INFORMATION.getUrl(), mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // Only the first element is cached. On error the previous registration info,
                    // possibly null, is kept and passed back.
                    mRegistrationInfo = PBCJsonConverter.deserializeList(act, response, PBCRegistrationInfo.class).get(0);
                }
                if (callback != null) {
                    callback.onResult(mRegistrationInfo, errs);
                }
            }
        });
    }

    /**
     * Get current number of challenge questions needed to be set.
     *
     * @return Number of challenge questions
     */
    public int getNumberOfQuestions() {
        return mNumberOfQuestions;
    }

    /**
     * Request to get the version of current mobile API.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getVersion(Context act, final ResultCallback callback) {
        String url = ApiEndpoint.GET_VERSION.getUrl();
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // Only the first string of the response is kept as the version. On error the
                    // cached version, possibly null, is passed back.
                    mVersion = PBCJsonConverter.deserializeList(act, response, String.class).get(0);
                }
                if (callback != null) {
                    callback.onResult(mVersion, errs);
                }
            }
        });
    }

    /**
     * Get cached SA code cutoff date.
     *
     * @return The cached cutoff date
     */
    public Date getCachedSaCodeCutOffDate(){
        return mSACodeCuteOffDate;
    }

    /**
     * Get SA code cutoff date.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getSaCodeCutOffDate(Context act, final ResultCallback callback) {
        // Without a context nothing is requested and the callback is never called.
        if (act == null)
        {
            return;
        }
        String url = ApiEndpoint.GET_SACODE_CUTOFF.getUrl();
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // Expects month, day and four-digit year separated by slashes, read in the
                    // device's default time zone, giving local midnight. SimpleDateFormat is
                    // lenient by default, so out-of-range fields roll over instead of failing.
                    DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    // Preset to the current time so that a parse failure still leaves a non-null
                    // date: now rather than the server's value.
                    mSACodeCuteOffDate = new Date();
                    try {
                        // The response must be a JSON string primitive; getAsString() reads its
                        // text.
                        mSACodeCuteOffDate = sdf.parse(response.getAsString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    // On error the cached date is left unchanged and only the first error's
                    // message is logged.
                    Log.d("ERRS", errs[0].getMessage());
                }
                if (callback != null) {
                    callback.onResult(mSACodeCuteOffDate, errs);
                }
            }
        });
    }

    /**
     * Request for getting spouse access.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getSpouseAccess(Context act, final ResultCallback callback) {
        String url = String.format(ApiEndpoint.GET_SPOUSE_ACCESS.getUrl(), mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    // Only the first element is cached. On error the previous spouse access,
                    // possibly null, is kept and passed back.
                    mSpouseAccess = PBCJsonConverter.deserializeList(act, response, PBCSpouseAccess.class).get(0);
                }
                if (callback != null) {
                    callback.onResult(mSpouseAccess, errs);
                }
            }
        });
    }

    /**
     * Requesting for getting plan benefits of the current certificate.
     *
     * @param act
     *            Activity context
     * @param benefitYear
     *            Plan benefit year requested
     * @param planCode
     *            Plan code of the requested plan benefits
     * @param errorCallback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getPlanBenefits(Context act, int benefitYear, String planCode, final ResultCallback errorCallback) {
        String url = ApiEndpoint.GET_PLAN_BENEFITS.getUrl();
        // Placeholder order is policy, certificate number, plan code, year.
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), planCode, benefitYear);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                List<PBCPlanBenefits> benefits = null;
                if (errs == null) {
                    // On error the result is null; nothing is cached.
                    benefits = PBCJsonConverter.deserializeList(act, response, PBCPlanBenefits.class);
                }
                if (errorCallback != null) {
                    errorCallback.onResult(benefits, errs);
                }
            }
        });
    }

    /**
     * Requesting for getting simplified plan benefit eligibility of the current certificate.
     *
     * @param act
     *            Activity context
     * @param benefitYear
     *            Plan benefit year requested
     * @param coverageCode
     *            Coverage code of the plan benefits
     * @param benefitCode
     *            Benefit code of the plan benefits
     * @param errorCallback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getPlanBenefitEligibility(Context act, int benefitYear, String coverageCode, String benefitCode, final ResultCallback errorCallback) {
        String url = ApiEndpoint.GET_PLAN_BENEFIT_ELIGIBILITY.getUrl();
        // Placeholder order is policy, certificate number, benefitCode, coverageCode, year. The
        // benefit code comes before the coverage code, the reverse of the parameter order, and
        // this must match the endpoint's placeholders.
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), benefitCode, coverageCode, benefitYear);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                List<PBCBenefitEligibilityDetail> benefits = null;
                if (errs == null) {
                    benefits = PBCJsonConverter.deserializeList(act, response, PBCBenefitEligibilityDetail.class);
                }
                if (errorCallback != null) {
                    errorCallback.onResult(benefits, errs);
                }
            }
        });
    }

    /**
     * Requesting for getting HSA balance of the current certificate.
     *
     * @param act
     *            Activity context
     * @param hsaYear
     *            Financial year requested
     * @param errorCallback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getHSABalance(Context act, int hsaYear, final ResultCallback errorCallback) {
        String url = ApiEndpoint.GET_HSA_BALANCE.getUrl();
        // The year is the last placeholder, after policy and certificate number.
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber(), hsaYear);
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                PBCHsaBalance hsaBalance = null;
                if (errs == null) {
                    List<PBCHsaBalance> balance = PBCJsonConverter.deserializeList(act, response, PBCHsaBalance.class);
                    // Only the first balance is used; an empty list makes get(0) throw.
                    hsaBalance = balance.get(0);
                }
                if (errorCallback != null) {
                    errorCallback.onResult(hsaBalance, errs);
                }
            }
        });
    }

    /**
     * Requesting for getting HSA plan years of the current certificate.
     *
     * @param act
     *            Activity context
     * @param errorCallback
     *            Call back function being called on success or failure.
     *            {@link ResultCallback#onResult(Object result, PBCError[] errors)}
     */
    public void getHSAPlanYears(Context act, final ResultCallback errorCallback) {
        String url = ApiEndpoint.GET_HSA_PLAN_YEARS.getUrl();
        url = String.format(url, mCurrentCertificate.getPolicy(), mCurrentCertificate.getNumber());
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                List<PBCHsaPlanYear> hsaPlanYears = null;
                if (errs == null) {
                    // On error the result is null; nothing is cached.
                    hsaPlanYears = PBCJsonConverter.deserializeList(act, response, PBCHsaPlanYear.class);
                }
                if (errorCallback != null) {
                    errorCallback.onResult(hsaPlanYears, errs);
                }
            }
        });
    }

    /**
     * Requesting for getting challenge question count.
     *
     * @param act
     *            Activity context
     * @param callback
     *            Call back function being called on success or failure.
     *            {@link ClaimManager.ErrorCallback#onComplete(PBCError[] errors)}
     */
    public void getChallengeQuestionCount(Context act, final ClaimManager.ErrorCallback callback) {
        String url = ApiEndpoint.GET_CHALLENGE_QUESTION_COUNT.getUrl();
        ServerManager.INSTANCE.get(act, url, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errs) {
                if (errs == null) {
                    String number = PBCJsonConverter.deserializeList(act, response, String.class).get(0);
                    // The count arrives as a string, e.g. "3" becomes 3.
                    mNumberOfQuestions = Integer.parseInt(number);
                }
                if (callback != null) {
                    callback.onComplete(errs);
                }
            }
        });
    }

}
