/*
 * Holds the state of one claim in progress and the reference data it needs in a single shared
 * object, and fetches that data from the server through ServerManager. Most fetch methods read the
 * current certificate from AccountManager, put its policy and number into an ApiEndpoint URL
 * pattern, and on reply store the deserialized result in a field before passing the server errors
 * to the caller's callback. Screens then read those fields through the getters and record choices
 * such as plan type, benefit id and provider through the setters. Some calls depend on earlier
 * ones: getSubmissionPlanBenefits uses the selected benefit id and attaches providers from the
 * last getProviders reply, and makeClaim uses the selected plan type.
 */
package app.claims;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.gallador.caresnet.R;
import com.gallador.caresnet.model.address.PBCAddress;
import com.gallador.caresnet.model.address.PBCCountry;
import com.gallador.caresnet.model.address.PBCProvince;
import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.model.claim.PBCClaimAccess;
import com.gallador.caresnet.model.claim.PBCClaimResponse;
import com.gallador.caresnet.model.claim.PBCClaimSubmission;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionBenefit;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProvider;
import com.gallador.caresnet.model.claim.PBCClaimSubmissionProviderWrapper;
import com.gallador.caresnet.model.directdeposit.PBCDirectDepositInformation;
import com.gallador.caresnet.model.server.PBCError;
import com.gallador.caresnet.util.PBCJsonConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import app.api.ApiEndpoint;
import app.lockscreen.SecureBaseActivity;

/**
 * A single-constant enum, so INSTANCE is the one holder and every caller reads and writes the same
 * fields below.
 */
public enum ClaimManager {
    INSTANCE;

    /**
     * Filled into the POST_CLAIM URL by makeClaim, so it must be set before a claim is sent.
     */
    private String mSelectedPlanType;
    private List<PBCCountry> mCountries;
    private List<PBCProvince> mProvinces;
    /**
     * Provider lists grouped by a string key that the merge methods parse as a provider category
     * id; replaced on each successful getProviders reply.
     */
    private List<PBCClaimSubmissionProviderWrapper> mProviderWrappers;
    private List<PBCClaimSubmissionBenefit> mBenefitList;
    /**
     * Starts at 0 and is -1 after clearAll; getSubmissionPlanBenefits puts whatever value is here
     * into its URL.
     */
    private int mSelectedBenefitId;
    private PBCClaimSubmissionBenefit mSelectedBenefit;
    private PBCClaimSubmission mCurrentSubmission;
    private PBCClaimSubmissionProvider mSelectedProvider;
    private PBCAddress mAddress;
    private PBCDirectDepositInformation mDirectDepositInformation;
    /**
     * Set only by getClaimAccess; clearAll does not reset it.
     */
    private PBCClaimAccess mAccess;
    /**
     * Changed only through setHasExternalCob; clearAll leaves it as it is.
     */
    private boolean mHasExternalCob = false;

    /**
     * The list may be null when the server sent no body, because getProvinces clears the field
     * before the request.
     */
    public interface ProvincesCallback {
        void onProvinces(List<PBCProvince> provinces, PBCError[] errors);
    }

    public interface ErrorCallback {
        void onComplete(PBCError[] errors);
    }

    /**
     * Used by the provider searches, which always pass a list, empty when the server sent no body.
     */
    public interface ProvidersCallback {
        void onProviders(List<PBCClaimSubmissionProvider> providers, PBCError[] errors);
    }

    /**
     * Wraps any exception into the one-element error array the callbacks expect, with a fixed
     * fallback text when the exception has no message.
     */
    private PBCError[] getErrorsFromException(Exception e) {
        String message = e.getMessage() != null ? e.getMessage() : "Unknown error occurred. Please try again.";
        return new PBCError[]{new PBCError(message)};
    }

    /**
     * Gives the same result as the general helper; getAddress uses it for its JSON parsing branch.
     */
    private PBCError[] getErrorsFromJsonSyntaxException(JsonSyntaxException e) {
        String message = e.getMessage() != null ? e.getMessage() : "Unknown error occurred. Please try again.";
        return new PBCError[]{new PBCError(message)};
    }

    /**
     * Linear scan of the cached countries for the one whose ID is 1; returns null if getCountries
     * has not filled the list yet or no entry matches.
     */
    public PBCCountry getCanada() {
        if (mCountries != null) {
            for (PBCCountry country : mCountries) {
                if (country.getID() == 1) {
                    return country;
                }
            }
        }

        return null;
    }

    /**
     * Requires mBenefitList to be set, since it is iterated without a null check; when no provider
     * lists are cached, every benefit keeps its current providers.
     */
    private void mergeProvidersToBenefits() {
        for (PBCClaimSubmissionBenefit benefit : mBenefitList) {
            if (mProviderWrappers != null) {
                for (PBCClaimSubmissionProviderWrapper wrapper : mProviderWrappers) {
                    // Keys are parsed on every comparison, so a key that is not a whole number
                    // throws NumberFormatException; if several keys match, the last matching list
                    // wins, e.g. keys "2", "3", "3" give a category-3 benefit the second "3" list.
                    if (benefit.getProviderCategoryId() == Integer.parseInt(wrapper.getKey())) {
                        benefit.setProviders(wrapper.getProviders());
                    }
                }
            }
        }
    }

    /**
     * Same matching as mergeProvidersToBenefits but for one benefit, used after a refresh in
     * updateBenefitProviders.
     */
    private void mergeProvidersToBenefit(PBCClaimSubmissionBenefit _benefit) {
        if (mProviderWrappers != null) {
            for (PBCClaimSubmissionProviderWrapper wrapper : mProviderWrappers) {
                if (_benefit.getProviderCategoryId() == Integer.parseInt(wrapper.getKey())) {
                    _benefit.setProviders(wrapper.getProviders());
                }
            }
        }
    }

    /**
     * Posts a new provider under the given category for the current certificate, then refreshes
     * the cached provider lists.
     */
    public void addProvider(final Context context,
                            int _providerCategoryID,
                            PBCClaimSubmissionProvider provider,
                            final ErrorCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.POST_PROVIDER.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                _providerCategoryID);

        String json = PBCJsonConverter.createGson(context).toJson(provider);

        // The provider is serialized with the Gson from PBCJsonConverter and parsed back into a
        // JsonObject, the body type ServerManager.post takes.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();

        ServerManager.INSTANCE.post(context, endpoint, object, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                // The refresh runs whether or not the post failed and is not awaited, so the
                // callback below usually fires before mProviderWrappers is updated.
                getProviders(context, null);

                // The callback is called without a null check here, unlike the other methods, so
                // callers must pass one.
                callback.onComplete(errors);
            }
        });
    }

    /**
     * Resets the claim flow state and cached lists, leaving mAccess and mHasExternalCob untouched.
     */
    public void clearAll() {
        mSelectedPlanType = null;
        mCountries = null;
        mProvinces = null;
        mProviderWrappers = null;
        mBenefitList = null;
        // -1 rather than 0, so getSelectedBenefitId after a reset differs from its starting value.
        mSelectedBenefitId = -1;
        mSelectedBenefit = null;
        mSelectedProvider = null;
        mAddress = null;
        mDirectDepositInformation = null;
        mCurrentSubmission = null;
    }

    /**
     * Loads the member's address list and keeps its first entry in mAddress.
     */
    public void getAddress(final Context context,
                           final ErrorCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_ADDRESS.getUrl(), certificate.getPolicy(), certificate.getNumber());

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    try {
                        List<PBCAddress> temp = PBCJsonConverter.deserializeList(context, response, PBCAddress.class);
                        // An empty list makes get(0) throw IndexOutOfBoundsException, which the
                        // general catch below turns into an error for the callback while mAddress
                        // keeps its old value.
                        mAddress = temp.get(0);
                    } catch (JsonSyntaxException ex) {
                        if (callback != null) {
                            callback.onComplete(getErrorsFromJsonSyntaxException(ex));
                        }
                        // Returning here means the callback runs only once, with the parse error,
                        // and not again with the server errors.
                        return;
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onComplete(getErrorsFromException(ex));
                        }
                        return;
                    }
                }

                // With no response body mAddress is left unchanged and only the server errors are
                // reported.
                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public List<PBCClaimSubmissionBenefit> getBenefitList() {
        return mBenefitList;
    }

    public void getClaimAccess(final Context context,
                               final ErrorCallback callback) {

        String endpoint = ApiEndpoint.GET_CLAIM_ACCESS.getUrl();

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        endpoint = String.format(endpoint,
                certificate.getPolicy(),
                certificate.getNumber());

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    List<PBCClaimAccess> temp = PBCJsonConverter.deserializeList(context, response, PBCClaimAccess.class);
                    // An empty or null list leaves any earlier mAccess in place.
                    if (temp != null && temp.size() > 0) {
                        mAccess = temp.get(0);
                    }
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public void getCountries(final Context context,
                             final ErrorCallback callback) {

        String endpoint = ApiEndpoint.GET_COUNTRIES.getUrl();

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    // The whole cached list is replaced; getCanada searches this list.
                    mCountries = PBCJsonConverter.deserializeList(context, response, PBCCountry.class);
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public PBCClaimSubmission getCurrentSubmission() {
        return mCurrentSubmission;
    }

    public void getDirectDepositInformation(final Context context,
                                            final ErrorCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_DIRECT_DEPOSIT_INFORMATION.getUrl(), certificate.getPolicy(), certificate.getNumber());

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    List<PBCDirectDepositInformation> temp = PBCJsonConverter.deserializeList(context, response, PBCDirectDepositInformation.class);
                    // Only the first entry of the response is kept; an empty list means none is on file.
                    mDirectDepositInformation = (temp != null && temp.size() > 0) ? temp.get(0) : null;
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public void getProviders(final Context context,
                             final ErrorCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        // Today's date is formatted by PBCJsonConverter and sent with the certificate, so each
        // call asks for providers as of the current day.
        String endpoint = String.format(ApiEndpoint.GET_PROVIDERS.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                PBCJsonConverter.formatDate(context, Calendar.getInstance().getTime()));

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {

                if (response != null) {
                    // Benefits merged earlier still hold the lists from the previous reply until a
                    // merge method runs again.
                    mProviderWrappers = PBCJsonConverter.deserializeList(context, response, PBCClaimSubmissionProviderWrapper.class);
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public void getProvinces(final Context context,
                             final int countryId,
                             final ProvincesCallback callback) {
        // Cleared first so that a reply without a body hands the callback null instead of the
        // provinces of a previously requested country.
        mProvinces = null;

        String endpoint = ApiEndpoint.GET_PROVINCES.getUrl();
        endpoint = String.format(endpoint, countryId);

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    mProvinces = PBCJsonConverter.deserializeList(context, response, PBCProvince.class);
                }

                if (callback != null) {
                    // The callback receives the field itself, so later getProvinces calls replace
                    // what the caller holds here only if it keeps its own reference.
                    callback.onProvinces(mProvinces, errors);
                }
            }
        });
    }

    public PBCClaimSubmissionBenefit getSelectedBenefit() {
        return mSelectedBenefit;
    }

    public int getSelectedBenefitId() {
        return mSelectedBenefitId;
    }

    public String getSelectedPlanType() {
        return mSelectedPlanType;
    }

    public PBCClaimSubmissionProvider getSelectedProvider() {
        return mSelectedProvider;
    }

    /**
     * Fetches the benefits for the selected benefit id; call setSelectedBenefitId first, and
     * getProviders before it if the benefits should carry provider lists.
     */
    public void getSubmissionPlanBenefits(final Context context,
                                          final ErrorCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_CLAIM_SUBMISSION_BENEFIT_TYPES.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                mSelectedBenefitId);

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                if (response != null) {
                    mBenefitList = PBCJsonConverter.deserializeList(context, response, PBCClaimSubmissionBenefit.class);
                    // Merging right after the list is replaced attaches the cached providers by
                    // category; with no cached providers the benefits are left as deserialized.
                    mergeProvidersToBenefits();
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    public boolean isHasExternalCob() {
        return mHasExternalCob;
    }

    /**
     * Sends a claim for the current certificate under the selected plan type and returns the
     * server's first claim response.
     */
    public void makeClaim(final Context context,
                          PBCClaimSubmission submission,
                          final AccountManager.ResultCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.POST_CLAIM.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                mSelectedPlanType);

        String json = PBCJsonConverter.createGson(context).toJson(submission);
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();

        ServerManager.INSTANCE.post(context, endpoint, object, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                PBCClaimResponse claimResponse = null;

                // A null errors array is the success signal; on failure the callback gets a null
                // response together with the errors.
                if (errors == null) {
                    List<PBCClaimResponse> responseList = PBCJsonConverter.deserializeList(context, response, PBCClaimResponse.class);
                    // Only the first element of the returned list is used as the claim response.
                    claimResponse = responseList.get(0);
                }

                if (callback != null) {
                    callback.onResult(claimResponse, errors);
                }
            }
        });
    }

    /**
     * Same flow as makeClaim but for the drug claim endpoint, whose URL takes only policy and
     * number and no plan type.
     */
    public void makeDrugClaim(final Context context,
                              PBCClaimSubmission submission,
                              final AccountManager.ResultCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.POST_DRUG_CLAIM.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber());

        String json = PBCJsonConverter.createGson(context).toJson(submission);
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();

        ServerManager.INSTANCE.post(context, endpoint, object, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                PBCClaimResponse claimResponse = null;

                if (errors == null) {
                    List<PBCClaimResponse> responseList = PBCJsonConverter.deserializeList(context, response, PBCClaimResponse.class);
                    claimResponse = responseList.get(0);
                }

                if (callback != null) {
                    callback.onResult(claimResponse, errors);
                }
            }
        });
    }

    /**
     * Searches dental providers by first and last name for the current certificate; nothing is
     * cached.
     */
    public void searchDentalProviders(final Context context,
                                      String firstName,
                                      String lastName,
                                      final ProvidersCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_DENTAL_PROVIDER.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                firstName,
                lastName);

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                // Starts as an empty list so the callback never receives null when the server
                // sends no body.
                List<PBCClaimSubmissionProvider> providers = new ArrayList<>();

                if (response != null) {
                    providers = PBCJsonConverter.deserializeList(context, response, PBCClaimSubmissionProvider.class);
                }

                if (callback != null) {
                    callback.onProviders(providers, errors);
                }
            }
        });
    }

    /**
     * Searches health providers by name and two address lines; nothing is cached and the result is
     * sorted before delivery.
     */
    public void searchHealthProviders(final Context context,
                                      String firstName,
                                      String lastName,
                                      String address1,
                                      String address2,
                                      final ProvidersCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_HEALTH_PROVIDER.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                firstName,
                lastName,
                address1,
                address2);

        ServerManager.INSTANCE.get(context, endpoint, null, (response, errors) -> {
            List<PBCClaimSubmissionProvider> providers = new ArrayList<>();

            if (response != null) {
                providers = PBCJsonConverter.deserializeList(context, response, PBCClaimSubmissionProvider.class);
                // Sorted by last name with null names first, then natural String order, which is
                // case-sensitive: null, "Adams", "Brown", "adams".
                providers.sort(Comparator.comparing(PBCClaimSubmissionProvider::getLastName, Comparator.nullsFirst(Comparator.naturalOrder())));
            }

            if (callback != null) {
                callback.onProviders(providers, errors);
            }
        });
    }

    /**
     * Searches pharmacies by name, city and province; the result is passed on unsorted and nothing
     * is cached.
     */
    public void searchPharmacies(final Context context,
                                 String pharmacyName,
                                 String city,
                                 String province,
                                 final ProvidersCallback callback) {

        final PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();
        String endpoint = String.format(ApiEndpoint.GET_PHARMACY.getUrl(),
                certificate.getPolicy(),
                certificate.getNumber(),
                pharmacyName,
                city,
                province);

        ServerManager.INSTANCE.get(context, endpoint, null, new ServerManager.ResponseCallback() {
            @Override
            public void onResult(JsonElement response, PBCError[] errors) {
                List<PBCClaimSubmissionProvider> providers = new ArrayList<>();

                if (response != null) {
                    providers = PBCJsonConverter.deserializeList(context, response, PBCClaimSubmissionProvider.class);
                }

                if (callback != null) {
                    callback.onProviders(providers, errors);
                }
            }
        });
    }

    /**
     * Lets a screen replace the fetched address, for example after the member edits it; getAddress
     * overwrites it on its next successful reply.
     */
    public void setAddress(PBCAddress _address) {
        mAddress = _address;
    }

    public void setCurrentSubmission(PBCClaimSubmission _currentSubmission) {
        mCurrentSubmission = _currentSubmission;
    }

    public void setDirectDepositInformation(PBCDirectDepositInformation _directDepositInformation) {
        mDirectDepositInformation = _directDepositInformation;
    }

    public void setHasExternalCob(boolean _hasExternalCob) {
        mHasExternalCob = _hasExternalCob;
    }

    public void setSelectedBenefit(PBCClaimSubmissionBenefit _benefit) {
        mSelectedBenefit = _benefit;
    }

    /**
     * Must be called before getSubmissionPlanBenefits, which reads this id when building its URL.
     */
    public void setSelectedBenefitId(int _benefitId) {
        mSelectedBenefitId = _benefitId;
    }

    /**
     * Must be called before makeClaim, which places this value in its endpoint.
     */
    public void setSelectedPlanType(String _value) {
        mSelectedPlanType = _value;
    }

    public void setSelectedProvider(PBCClaimSubmissionProvider _provider) {
        mSelectedProvider = _provider;
    }

    /**
     * Shows a progress message, reloads the provider lists, then merges them into the given
     * benefit before reporting to the callback.
     */
    public void updateBenefitProviders(final SecureBaseActivity activity,
                                       final PBCClaimSubmissionBenefit benefit,
                                       final ErrorCallback callback) {
        activity.showProgressMessage(activity.getString(R.string.dialog_message_submitting_claim));

        getProviders(activity, new ErrorCallback() {
            @Override
            public void onComplete(PBCError[] errors) {
                // Merging happens only when the reload reported no errors; on errors the benefit
                // keeps its current providers and the errors go to the callback.
                if (errors == null) {
                    activity.dismissProgressDialog();
                    mergeProvidersToBenefit(benefit);
                }

                if (callback != null) {
                    callback.onComplete(errors);
                }
            }
        });
    }

    /**
     * Returns the cached list itself, so changes made by a caller change the shared state; null
     * until getCountries succeeds or after clearAll.
     */
    public List<PBCCountry> getCountries() {
        return mCountries;
    }

    public PBCAddress getAddress() {
        return mAddress;
    }

    public PBCClaimAccess getClaimAccess() {
        return mAccess;
    }

    public PBCDirectDepositInformation getDirectDepositInformation() {
        return mDirectDepositInformation;
    }

}
