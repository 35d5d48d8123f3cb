/*
 * Loads plan categories and person age limits from a bundled plist, builds JSON requests for
 * premium quotes and policy purchases from the current profile and plan, and posts them to a
 * remote service on AsyncTasks. initialize must run before getCategories returns anything, and
 * setProfile must be called before getPremium or purchasePlan, since both read the profile
 * throughout. Both request builders share the dependent, discount, benefit and trip-length
 * helpers, and the trip-length step reads the TripLength value that the benefit step may have
 * written. Results reach the registered QuoteListener or PurchaseListener sets on the main thread,
 * and setCurrentPlan cancels the latest running quote task.
 */
package com.gallador.caresnet.travel.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.PolicyJson;
import app.util.XmlUtils;
import com.gallador.caresnet.R;

/**
 * Manages purchases/quotes, loading plan data/benefit information from plist file.
 */
public enum PBCPlanManager {
    /**
     * The single enum constant makes one shared manager, so every field below is state shared by
     * all callers of INSTANCE.
     */
    INSTANCE();

    /**
     * On success error is null and filename is whatever PolicyJson.saveToFile returned; on failure
     * filename is null, and isCertificateError is true only when the response had no
     * ContractNumber.
     */
    public interface PurchaseListener {
        void purchaseUpdated(String filename, PBCError error, boolean isCertificateError);
    }

    /**
     * plan is the object passed to getPremium; when error is null its quote strings have already
     * been filled in by the background task.
     */
    public interface QuoteListener {
        void quoteUpdated(PBCPlan plan, PBCError error);
    }

    /**
     * Keys read from the JSON body the server returns for both quote and purchase calls.
     */
    private static final String JSON_RESP_ERROR_KEY = "Error";
    private static final String JSON_RESP_ERROR_MESSAGE_KEY = "ErrorMessage";
    private static final String JSON_RESP_PREMIUM_KEY = "Premium";
    private static final String JSON_RESP_TOTAL_KEY = "Total";
    private static final String JSON_RESP_DISCOUNT_AMOUNT_KEY = "DiscountAmount";
    private static final String JSON_RESP_DISCOUNT_PERCENTAGE_KEY = "DiscountPercentage";

    // json query strings
    private static final String JSON_QUERY_UNIQUE_DEVICE_ID = "UniqueDeviceId";
    private static final String JSON_QUERY_SELECTED_PLAN = "SelectedPlan";
    private static final String JSON_QUERY_CLIENT_CONTACT_ID = "ClientContractId";
    private static final String JSON_QUERY_START_DATE = "StartDate";
    private static final String JSON_QUERY_BIRTH_DATE = "BirthDate";
    private static final String JSON_QUERY_END_DATE = "EndDate";
    private static final String JSON_QUERY_PBC_MEMBER_ID = "PBCMemberId";
    private static final String JSON_QUERY_PBC_GROUP = "PBCGroup";
    private static final String JSON_QUERY_PBC_DISCOUNT_CODE = "PBCDiscountCode";
    private static final String JSON_QUERY_HOSPITAL_AND_MEDICAL = "HospitalAndMedical";
    private static final String JSON_QUERY_EMERGENCY_RETURN = "EmergencyReturn";
    private static final String JSON_QUERY_TRIP_LENGTH = "TripLength";
    private static final String JSON_QUERY_TRIP_COST = "TripCost";
    private static final String JSON_QUERY_DESTINATION = "Destination";
    private static final String JSON_QUERY_FIRST_NAME = "FirstName";
    private static final String JSON_QUERY_LAST_NAME = "LastName";
    private static final String JSON_QUERY_GENDER = "Gender";
    private static final String JSON_QUERY_MAIL_ADDRESS_2 = "MailAddress2";
    private static final String JSON_QUERY_MAIL_CITY = "MailCity";
    private static final String JSON_QUERY_MAIL_PROVINCE = "MailProvince";
    private static final String JSON_QUERY_MAIL_POSTAL = "MailPostal";
    private static final String JSON_QUERY_EMAIL = "Email";
    private static final String JSON_QUERY_CELL_PHONE = "CellPhone";
    private static final String JSON_QUERY_HOME_PHONE = "HomePhone";
    private static final String JSON_QUERY_COVERAGE_TYPE = "CoverageType";
    private static final String JSON_QUERY_MAIL_COUNTRY = "MailCountry";
    private static final String JSON_QUERY_PAYMENT_DETAILS = "PaymentContractDetails";
    private static final String JSON_QUERY_PAYMENT_TYPE = "PaymentType";
    private static final String JSON_QUERY_PAYMENT_CARD_EXPIRY_MONTH = "CardExpiryMonth";
    private static final String JSON_QUERY_PAYMENT_CARD_EXPIRY_YEAR = "CardExpiryYear";
    private static final String JSON_QUERY_PAYMENT_CARD_TYPE = "CardType";
    private static final String JSON_QUERY_PAYMENT_CARD_NUMBER = "CardNumber";
    private static final String JSON_QUERY_PAYMENT_CARD_CVV = "CVV";
    private static final String JSON_QUERY_DEPENDENT_BIRTH_DATE = "DependentBirthDate";
    private static final String JSON_QUERY_DEPENDENT_FIRST_NAME = "DependentFirstName";
    private static final String JSON_QUERY_DEPENDENT_LAST_NAME = "DependentLastName";
    private static final String JSON_QUERY_DEPENDENT_GENDER = "DependentGender";
    private static final String JSON_QUERY_DEPENDENT_TYPE = "TravellerType";
    private static final String JSON_QUERY_IS_DEPENDENT = "IsDependent";
    private static final String JSON_QUERY_DEPENDENT_DETAILS = "DependentDetails";
    private static final String JSON_QUERY_OPTION_BENEFIT_LIST = "OptionBenefitList";

    /**
     * Purchaser keys carry the applicant's home contact details on every purchase, while the Mail
     * keys above are added only for category type 2.
     */
    private static final String JSON_QUERY_PURCHASER_ADDRESS_2 = "PurchaserAddress2";
    private static final String JSON_QUERY_PURCHASER_CITY = "PurchaserCity";
    private static final String JSON_QUERY_PURCHASER_PROVINCE = "PurchaserProvince";
    private static final String JSON_QUERY_PURCHASER_POSTAL = "PurchaserPostal";

    /**
     * Null until setProfile is called; getPremium and purchasePlan dereference it without a check.
     */
    private PBCProfile mProfile;
    /**
     * Sent as UniqueDeviceId in both requests; it is assigned by callers and never set in this
     * class.
     */
    public String      _installationId;
    /**
     * Read by purchasePlan for the plan ID and benefits; change it through setCurrentPlan so a
     * pending quote is cancelled.
     */
    public PBCPlan     _currentPlan;
    /**
     * Set by selectPlanCategory; purchasePlan reads its type, so a category must be selected
     * before purchasing.
     */
    public PBCPlanCategory _currentCategory;

    /**
     * Null until initialize runs, then rebuilt from scratch on each call.
     */
    private ArrayList<PBCPlanCategory>   _categories;
    /**
     * Filled in the fixed order Applicant, Adult, Student, Child by loadConstraints.
     */
    private ArrayList<PBCPersonConstraint> _personConstraints;

    /**
     * Hash sets ignore a listener added twice, and the order in which listeners are notified is
     * not defined.
     */
    private final AbstractSet<QuoteListener>      quoteListeners = new HashSet<QuoteListener>(2);
    private final AbstractSet<PurchaseListener>   purchaseListeners = new HashSet<PurchaseListener>(2);

    private static final String TAG = "PBCPlanManager";
    /**
     * Both endpoints share one base host, which the caresnet.server system property can override
     * when the class is loaded.
     */
    private final static String SERVER_CALCULATE_PREMIUM_URI = System.getProperty("caresnet.server", "https://mobile.insurer.example") + "/TravelKitService.svc/rest/calculatepremium";
    private final static String SERVER_PURCHASE_URI          = System.getProperty("caresnet.server", "https://mobile.insurer.example") + "/TravelKitService.svc/rest/contract";

    /**
     * Compared by exact string equality with the server's ErrorMessage to pick the no-plan title
     * instead of the generic one.
     */
    private final static String NO_PLAN_ERROR_MESSAGE = "There is no row at position 0.";

    /**
     * Holds only the most recently started quote task, which is the one setCurrentPlan cancels.
     */
    private QueryServerPremiumTask mQueryTask;
    
	/**
	 * Eight-digit year, month, day format shared by purchasePlan, the dependent list and the
	 * trip-length end date.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyyMMdd", Locale.CANADA);

    public void selectPlanCategory( PBCPlanCategory p_category )
    {
        _currentCategory = p_category;
    }

    /**
     * Clears the current plan first, which also cancels any pending quote, then takes the first
     * dict element of the plist as root. Constraints and categories are both read from value nodes
     * under that root, and calling again replaces both lists.
     */
    public void initialize(Context context)
    {
        setCurrentPlan(null);

        // get parent node
        String     path  = "data/PlanData.plist";
        NodeList   nodes = XmlUtils.loadXml(context, path).getElementsByTagName("dict");
        Element    root  = (Element) nodes.item(0);
                
        loadConstraints(root);

        Element categories    = (Element)XmlUtils.findValueNode(root, "PlanCategories");
        NodeList childrenList = categories.getChildNodes();

        _categories = new ArrayList<PBCPlanCategory>();

        for( int i=0; i < childrenList.getLength(); i++ )
        {
            Node n = childrenList.item(i);

            // getChildNodes also returns text and whitespace nodes; without this filter the cast
            // to Element would throw on them.
            if( n.getNodeType() == Element.ELEMENT_NODE )
            {
                Element child = (Element)n;

                PBCPlanCategory c = new PBCPlanCategory( child );

                _categories.add( c );
            }
        }
    }

    /**
     * Each call to addPersonConstraint appends one entry, so list positions 0 to 3 match the four
     * prefixes in call order.
     */
    private void loadConstraints(Element root) {
        _personConstraints = new ArrayList<PBCPersonConstraint>(); 
        Element constraints = (Element)XmlUtils.findValueNode(root, "PersonConstraints");
        
        addPersonConstraint(constraints, "Applicant");
        addPersonConstraint(constraints, "Adult");
        addPersonConstraint(constraints, "Student");
        addPersonConstraint(constraints, "Child");
    }
    
    /**
     * Reads keys built from the prefix, e.g. Child gives Child_maxAge and Child_minAge, and passes
     * the minimum first to the constraint constructor.
     */
    private void addPersonConstraint(Element constraints, String prefix) {
        int maxAge = XmlUtils.getInteger( constraints, prefix + "_maxAge" );
        int minAge = XmlUtils.getInteger( constraints, prefix + "_minAge" );
        
        _personConstraints.add(new PBCPersonConstraint(minAge, maxAge));
    }

    public void addPurchaseListener(PurchaseListener listener) {
        purchaseListeners.add(listener);
    }

    public void removePurchaseListener(PurchaseListener listener) {
        purchaseListeners.remove(listener);
    }

    public void addQuoteListener(QuoteListener listener) {
        quoteListeners.add(listener);
    }

    public void removeQuoteListener(QuoteListener listener) {
        quoteListeners.remove(listener);
    }

    /**
     * Returns the live list rather than a copy, so changes by callers affect the manager.
     */
    public ArrayList<PBCPlanCategory> getCategories()
    {
        return _categories;
    }

    /**
     * Keys are put in a fixed order because later puts overwrite earlier ones: the 0 defaults and
     * empty discount fields come first, then discounts, then benefits with coverage flags on, and
     * finally the trip-length step, which reads the TripLength value left by the benefits step.
     */
    public void getPremium( PBCPlan plan ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
                Locale.CANADA);

        JSONObject premiumInfo = new JSONObject();

        try {
            premiumInfo.put(JSON_QUERY_UNIQUE_DEVICE_ID, _installationId);
            premiumInfo.put(JSON_QUERY_SELECTED_PLAN, plan._ID);
            // Left empty for a quote; purchasePlan sends a fresh random UUID here instead.
            premiumInfo.put(JSON_QUERY_CLIENT_CONTACT_ID, "");
            premiumInfo.put(JSON_QUERY_START_DATE, dateFormat
                    .format(mProfile._tripInfo.getEffectiveDate()));
            premiumInfo.put(JSON_QUERY_BIRTH_DATE, dateFormat
                    .format(mProfile.getMainApplicant().getDateOfBirth()));
            premiumInfo.put(JSON_QUERY_DEPENDENT_DETAILS,
                    generateDependentsJSONArray());

            // With no end date an empty string is sent, though enterTripLengthInformation may
            // still replace it with a computed date.
            Date endDate = mProfile._tripInfo._endDate;
            if (endDate != null) {
                premiumInfo.put(JSON_QUERY_END_DATE,
                        dateFormat.format(endDate));
            } else {
                premiumInfo.put(JSON_QUERY_END_DATE, "");
            }

            premiumInfo.put(JSON_QUERY_PBC_MEMBER_ID, "");
            premiumInfo.put(JSON_QUERY_PBC_GROUP, "");
            premiumInfo.put(JSON_QUERY_PBC_DISCOUNT_CODE, "");

            // Defaults, overwritten below from the discount and benefit selections
            premiumInfo.put(JSON_QUERY_HOSPITAL_AND_MEDICAL, "0");
            premiumInfo.put(JSON_QUERY_EMERGENCY_RETURN, "0");
            premiumInfo.put(JSON_QUERY_TRIP_LENGTH, "0");
            premiumInfo.put(JSON_QUERY_TRIP_COST, "0");

            enterDiscountInformation(premiumInfo);
            enterBenefitsInformation(premiumInfo, plan, true);
            enterTripLengthInformation(premiumInfo);

            // Kept in mQueryTask so setCurrentPlan can cancel it; the result reaches quote
            // listeners through onPostExecute.
            mQueryTask = new QueryServerPremiumTask(plan);
            mQueryTask.execute(premiumInfo.toString());

            logEvent("Premium query", premiumInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mProfile, _currentPlan and _currentCategory without null checks, so all three must be
     * set first. The request is built the same way as getPremium but with contact and payment
     * details, and coverage flags are not written because benefits are entered with storeCoverages
     * false.
     */
    public void purchasePlan(Activity activity) {
        // Card expiry is sent as two-digit month and two-digit year strings, e.g. July gives 07.
        DateFormat monthFormat = new SimpleDateFormat("MM",
                Locale.CANADA);
        DateFormat yearFormat = new SimpleDateFormat("yy",
                Locale.CANADA);

        JSONObject purchaseInfo = new JSONObject();
        try {
            PBCPerson applicant = mProfile.getMainApplicant();

            purchaseInfo.put(JSON_QUERY_UNIQUE_DEVICE_ID, _installationId);
            purchaseInfo.put(JSON_QUERY_SELECTED_PLAN, _currentPlan._ID);
            // A new UUID is generated on every call, so each purchase attempt carries a different
            // contract ID.
            purchaseInfo.put(JSON_QUERY_CLIENT_CONTACT_ID, UUID.randomUUID()
                    .toString());
            purchaseInfo.put(JSON_QUERY_START_DATE,
            	mDateFormat.format(mProfile._tripInfo.getEffectiveDate()));
            purchaseInfo.put(JSON_QUERY_COVERAGE_TYPE,
                    String.valueOf(mProfile.getApplicantType()));

            purchaseInfo.put(JSON_QUERY_DEPENDENT_DETAILS,
                    generateDependentsJSONArray());

            Date date = mProfile._tripInfo._endDate;
            if (date != null) {
                purchaseInfo.put(JSON_QUERY_END_DATE,
                		mDateFormat.format(date));
            } else {
                purchaseInfo.put(JSON_QUERY_END_DATE, "");
            }

            purchaseInfo.put(JSON_QUERY_TRIP_COST, "0");
            purchaseInfo.put(JSON_QUERY_DESTINATION,
                    mProfile._tripInfo._destination);
            purchaseInfo.put(JSON_QUERY_FIRST_NAME, applicant.getFirstName());
            purchaseInfo.put(JSON_QUERY_LAST_NAME, applicant.getLastName());
            // Gender is coded 1 for male and 2 for anything else, the same coding used for
            // dependents.
            purchaseInfo.put(JSON_QUERY_GENDER, applicant.isMale() ? "1" : "2");
			purchaseInfo.put(JSON_QUERY_BIRTH_DATE,
					mDateFormat.format(applicant.getDateOfBirth()));
            purchaseInfo.put(JSON_QUERY_PURCHASER_ADDRESS_2,
                    applicant.getContactInfo().getStreet1());
            purchaseInfo.put(JSON_QUERY_PURCHASER_CITY, applicant
                    .getContactInfo().getCity());
            purchaseInfo.put(JSON_QUERY_PURCHASER_PROVINCE, applicant
                    .getContactInfo().getProvince());
            purchaseInfo.put(JSON_QUERY_PURCHASER_POSTAL, applicant
                    .getContactInfo().getPostalCode());

            // Email and phones are added only when non-empty, so blank values are omitted rather
            // than sent as empty strings.
            if (applicant.getContactInfo().getEmail().length() > 0) {
                purchaseInfo.put(JSON_QUERY_EMAIL, applicant.getContactInfo()
                        .getEmail());
            }

            if (applicant.getContactInfo().getCellPhone().length() > 0) {
                purchaseInfo.put(JSON_QUERY_CELL_PHONE, applicant
                        .getContactInfo().getCellPhone());
            }

            if (applicant.getContactInfo().getHomePhone().length() > 0) {
                purchaseInfo.put(JSON_QUERY_HOME_PHONE, applicant
                        .getContactInfo().getHomePhone());
            }

            // category type 2 also sends the mailing address
            if( _currentCategory.getType() == 2 ) {
                purchaseInfo.put( JSON_QUERY_MAIL_ADDRESS_2, applicant.getContactInfo().getMailingStreet() );

                purchaseInfo.put( JSON_QUERY_MAIL_CITY, applicant.getContactInfo().getMailingCity() );
                purchaseInfo.put( JSON_QUERY_MAIL_PROVINCE, applicant.getContactInfo().getMailingProvince() );
                purchaseInfo.put( JSON_QUERY_MAIL_POSTAL, applicant.getContactInfo().getMailingPostalCode() );

                purchaseInfo.put( JSON_QUERY_MAIL_COUNTRY, applicant.getContactInfo().getMailingCountry() );
            }

            // Card fields go into a nested object under PaymentContractDetails, which lets the log
            // copy below drop them with one remove.
            JSONObject paymentInfo = new JSONObject();

            paymentInfo.put(JSON_QUERY_PAYMENT_TYPE, "140");
            paymentInfo.put(JSON_QUERY_PAYMENT_CARD_EXPIRY_MONTH, monthFormat.format(mProfile._paymentInfo._expiryDate));
            paymentInfo.put(JSON_QUERY_PAYMENT_CARD_EXPIRY_YEAR, yearFormat.format(mProfile._paymentInfo._expiryDate));
            paymentInfo.put(JSON_QUERY_PAYMENT_CARD_TYPE, mProfile._paymentInfo._type);
            paymentInfo.put(JSON_QUERY_PAYMENT_CARD_NUMBER, mProfile._paymentInfo._number);
            paymentInfo.put(JSON_QUERY_PAYMENT_CARD_CVV, mProfile._paymentInfo._secCode);

            purchaseInfo.put(JSON_QUERY_PAYMENT_DETAILS, paymentInfo);

            // This default must exist before enterTripLengthInformation runs, because that method
            // reads the key with getString, which throws when it is absent.
            purchaseInfo.put(JSON_QUERY_TRIP_LENGTH, "0");

            enterDiscountInformation(purchaseInfo);
            enterBenefitsInformation(purchaseInfo, _currentPlan, false);
            enterTripLengthInformation(purchaseInfo);

            // card details are left out of the log
            JSONObject loggedInfo = new JSONObject(purchaseInfo.toString());
            // The removal only touches the reparsed copy; purchaseInfo, which is sent, still holds
            // the payment details.
            loggedInfo.remove(JSON_QUERY_PAYMENT_DETAILS);
            logEvent("Purchase string", loggedInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activity is handed to the task so the returned policy can be saved to a file on
        // success.
        PurchasePlanTask task = new PurchasePlanTask(activity);
        
        task.execute( purchaseInfo.toString() );
    }

    /**
     * Computes an inclusive end date when the trip length is positive: start on the 10th with
     * length 7 adds 6 days and ends on the 16th. The calendar is rebuilt from the deprecated Date
     * getters, adding 1900 because getYear counts from 1900, and a length of 0 leaves EndDate
     * untouched.
     */
    private void enterTripLengthInformation(JSONObject query)
            throws JSONException {
        int tripLength = Integer.valueOf(query
                .getString(JSON_QUERY_TRIP_LENGTH));
        if (tripLength > 0) {
            Date startDate = mProfile._tripInfo.getEffectiveDate();
            GregorianCalendar endDate = new GregorianCalendar(
                    startDate.getYear() + 1900, startDate.getMonth(),
                    startDate.getDate());

            endDate.add(GregorianCalendar.DAY_OF_MONTH, tripLength - 1);

            query.put(JSON_QUERY_END_DATE, mDateFormat.format(endDate.getTime()));
        }
    }

    /**
     * Adds every applicant except type 0, the main applicant, so the array is empty when only the
     * main applicant is on the profile. TravellerType carries the person's numeric type, while
     * IsDependent is always sent as 0.
     */
    private JSONArray generateDependentsJSONArray() throws JSONException {
        JSONArray dependents = new JSONArray();

        for (PBCPerson dep : mProfile._applicants) {
            // type 0 is the main applicant
            if (dep.getType() != 0) {
                JSONObject depInfo = new JSONObject();

                depInfo.put(JSON_QUERY_DEPENDENT_BIRTH_DATE,
                        mDateFormat.format(dep.getDateOfBirth()));
                depInfo.put(JSON_QUERY_DEPENDENT_FIRST_NAME, dep.getFirstName());
                depInfo.put(JSON_QUERY_DEPENDENT_LAST_NAME, dep.getLastName());
                depInfo.put(JSON_QUERY_DEPENDENT_GENDER, dep.isMale() ? "1"
                        : "2");
                depInfo.put(JSON_QUERY_DEPENDENT_TYPE, dep.getType());
                depInfo.put(JSON_QUERY_IS_DEPENDENT, "0");

                dependents.put(depInfo);
            }
        }
        return dependents;
    }

    /**
     * Starts from the plan's additional codes for this profile, then walks the selected benefits.
     * IDs 0 and 1 set coverage flags only when storeCoverages is true, ID 4 sets trip cost from
     * its parameter, and ID 7 sets trip length from the text of its chosen option. Any benefit
     * with a chosen option appends that option's code, e.g. selected option 2 with code value 15
     * at that index adds the string 15; a negative code or a selected option of -1 adds nothing.
     */
    private void enterBenefitsInformation(JSONObject query, PBCPlan plan,
                                          boolean storeCoverages) throws JSONException {
        JSONArray benefitsArray = new JSONArray(plan.getAdditionalCodes(mProfile));

        for (PBCBenefit benefit : plan.getSelectedBenefits(false)) {

            if (storeCoverages) {
                if (benefit._ID == 1)
                    query.put(JSON_QUERY_EMERGENCY_RETURN, "1");

                if (benefit._ID == 0)
                    query.put(JSON_QUERY_HOSPITAL_AND_MEDICAL, "1");
            }

            if (benefit._ID == 4)
                query.put(JSON_QUERY_TRIP_COST, String
                        .valueOf(benefit._parameter));

            if (benefit._ID == 7
                    && benefit._selectedOption >= 0)
                query.put(JSON_QUERY_TRIP_LENGTH,
                        benefit._options[benefit._selectedOption]);

            if (benefit._selectedOption >= 0) {
                if ((benefit._code != null)
                        && (benefit._code[benefit._selectedOption] >= 0))
                    benefitsArray.put(String
                            .valueOf(benefit._code[benefit._selectedOption]));
            }
        }
        // Written once after the loop so the list holds the additional codes plus every selected
        // option code.
        query.put(JSON_QUERY_OPTION_BENEFIT_LIST, benefitsArray);
    }

    /**
     * Only non-null discount fields are written. In getPremium they overwrite the empty defaults;
     * in purchasePlan, which sets no defaults, null fields leave the keys absent.
     */
    private void enterDiscountInformation(JSONObject query)
            throws JSONException {
        if (mProfile._discountInfo != null) {
            if (mProfile._discountInfo._discountCode != null) {
                query.put(JSON_QUERY_PBC_DISCOUNT_CODE, mProfile._discountInfo._discountCode);
            }

            if (mProfile._discountInfo._PBCMemberID != null) {
                query.put(JSON_QUERY_PBC_MEMBER_ID,
                        mProfile._discountInfo._PBCMemberID);
            }

            if (mProfile._discountInfo._PBCGroupID != null) {
                query.put(JSON_QUERY_PBC_GROUP, mProfile._discountInfo._PBCGroupID);
            }
        }
    }

    /**
     * Called from onPostExecute, so listeners are notified on the main thread.
     */
    private void updatePurchaseListeners(String filename, PBCError error, boolean isCertificateError) {
        for (PurchaseListener listener : purchaseListeners) {
            listener.purchaseUpdated(filename, error, isCertificateError);
        }
    }

    private void updateQuoteListeners(PBCPlan plan, PBCError error) {
        for (QuoteListener listener : quoteListeners) {
            listener.quoteUpdated(plan, error);
        }
    }

    /**
     * Debug-level log framed by separator lines so each request or response stands out in logcat.
     */
    private void logEvent(String eventName, String events) {
        Log.d(TAG, "---------------------------------------------------");
        Log.d(TAG, eventName + " = " + events);
        Log.d(TAG, "---------------------------------------------------");
    }

    public PBCProfile getProfile() {
        return mProfile;
    }

    /**
     * Posts the quote request off the main thread and, on success, writes the four quote strings
     * straight into the plan before returning null; any failure returns a PBCError instead.
     */
    private class QueryServerPremiumTask extends AsyncTask<String, Void, PBCError> {

        final PBCPlan mPlan;

        QueryServerPremiumTask(PBCPlan plan) {
            mPlan = plan;
        }

        @Override
        protected PBCError doInBackground(String... params) {
            String request = params[0];

            URI uri = URI.create(SERVER_CALCULATE_PREMIUM_URI);

            HttpPost httppost = new HttpPost(uri);
            // Set type to JSON
            httppost.addHeader(new BasicHeader("Content-Type", "text/json"));
            // The Referer header is set to the same endpoint that is being called.
            httppost.addHeader(new BasicHeader("Referer",
                    SERVER_CALCULATE_PREMIUM_URI));

            try {
                StringEntity se = new StringEntity(request, "UTF-8");
                httppost.setEntity(se);

                Log.d(TAG, httppost.toString());
                // Execute HTTP Post Request
                HttpClient httpclient = new DefaultHttpClient();

                HttpParams httpParameters = httpclient.getParams();
                // Both the connect timeout and the socket read timeout are 120000 ms, i.e. two
                // minutes each.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                // BasicResponseHandler returns the body only for 2xx statuses and throws an
                // HttpResponseException, an IOException, otherwise, which lands in the IOException
                // catch below.
                String responseBody = httpclient.execute(httppost,
                        new BasicResponseHandler());

                logEvent("Premium Response received", responseBody);

                Log.d(TAG, "JSON getPremium: " + responseBody);

                JSONObject jsonResponse = new JSONObject(responseBody);

                // getBoolean throws when Error is missing or not a boolean, which ends in the
                // generic quote error through the JSONException catch.
                if (jsonResponse.getBoolean(JSON_RESP_ERROR_KEY)) {
                    Log.d(TAG, "JSON GetPremium error; " + jsonResponse.getString(JSON_RESP_ERROR_MESSAGE_KEY));

                    int errorMessage;
                    // Only the title differs between the no-plan and generic cases; the message
                    // resource is the same for both.
                    if (jsonResponse.getString(JSON_RESP_ERROR_MESSAGE_KEY).equals(NO_PLAN_ERROR_MESSAGE)) {
                        errorMessage = R.string.quote_no_plan_title;
                    } else {
                        errorMessage = R.string.quote_error_title;
                    }

                    return (new PBCError(errorMessage, R.string.quote_error_message));
                } else {
                    // With a null plan nothing is stored, and listeners still receive a null plan
                    // with a null error.
                    if (mPlan != null) {
                        mPlan._quoteTotal = jsonResponse.getString(JSON_RESP_TOTAL_KEY);
                        mPlan._quotePremium = jsonResponse.getString(JSON_RESP_PREMIUM_KEY);
                        mPlan._quoteDiscount = jsonResponse.getString(JSON_RESP_DISCOUNT_AMOUNT_KEY);
                        mPlan._quoteDiscountPercent = jsonResponse.getString(JSON_RESP_DISCOUNT_PERCENTAGE_KEY);
                    }
                }
            } catch (IOException e) {
                // Network and parse failures both map to the same generic quote error.
                PBCError error = new PBCError(R.string.quote_error_title, R.string.quote_error_message);

                e.printStackTrace();
                return (error);
            } catch (JSONException e) {
                PBCError error = new PBCError(R.string.quote_error_title, R.string.quote_error_message);

                e.printStackTrace();
                return (error);
            }
            return (null);
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a quote cancelled by
         * setCurrentPlan never reaches the listeners.
         */
        @Override
        protected void onPostExecute(PBCError result) {
            updateQuoteListeners(mPlan, result);
        }

    }

    /**
     * m_filename and m_certificateError are written in doInBackground and read in onPostExecute,
     * carrying the outcome alongside the returned error.
     */
    private class PurchasePlanTask extends
            AsyncTask<String, Void, PBCError> {
        String  m_filename;
        boolean m_certificateError = false;
        final Activity m_act;

        PurchasePlanTask(Activity act) {
            m_act = act;
        }
        
        @Override
        protected PBCError doInBackground(String... params) {
            String request = params[0];

            URI uri = URI.create(SERVER_PURCHASE_URI);

            HttpPost httppost = new HttpPost(uri);
            // Set type to JSON
            httppost.addHeader(new BasicHeader("Content-Type", "text/json"));
            httppost.addHeader(new BasicHeader("Referer",
                    SERVER_PURCHASE_URI));

            try {
                StringEntity se = new StringEntity(request, "UTF-8");
                httppost.setEntity(se);

                HttpClient httpclient = new DefaultHttpClient();
                String responseBody = httpclient.execute(httppost,
                        new BasicResponseHandler());
                logEvent("Purchase Response received", responseBody);

                JSONObject jsonResponse = new JSONObject(responseBody);

                // ContractNumber is checked before Error, so any response without it is a
                // certificate error. With it, Error true gives a payment error when PaymentError
                // is present and true, otherwise a policy error, and Error false saves the
                // response as a policy file.
                if (jsonResponse.has("ContractNumber")) {
                    if (jsonResponse.getBoolean(JSON_RESP_ERROR_KEY)) {
                        if (jsonResponse.has("PaymentError")
                                && jsonResponse.getBoolean("PaymentError")) {
                            Log.d(TAG, "JSON Card error");
                            return new PBCError( R.string.payment_error_title, R.string.payment_error_message);
                        } else {
                            Log.d(TAG, "JSON Policy error; "
                                    + jsonResponse.getString("ErrorMessage"));
                            return (new PBCError( R.string.policy_error_title, R.string.policy_error_message));
                        }
                    } else {
                        PolicyJson pj = new PolicyJson( responseBody );

                        // m_filename stays null on every path except this one.
                        m_filename = pj.saveToFile(m_act);
                    }
                } else {
                    Log.d(TAG, "No certificate");
                    m_certificateError = true;
                    return (new PBCError( R.string.certificate_error_title, R.string.certificate_error_message));
                }
            } catch (IOException e) {
                // Network and parse failures map to the generic policy error, leaving
                // m_certificateError false.
                PBCError error = new PBCError( R.string.policy_error_title, R.string.policy_error_message);

                e.printStackTrace();
                return (error);
            } catch (JSONException e) {
                PBCError error = new PBCError( R.string.policy_error_title, R.string.policy_error_message);
                
                e.printStackTrace();
                return (error);
            }

            return (null);
        }
        
        @Override
        protected void onPostExecute(PBCError result) {
            // Passes the saved filename and certificate flag along with the error, so listeners
            // can tell all three outcomes apart.
            updatePurchaseListeners(m_filename, result, m_certificateError);
        }
    }

    /**
     * cancel(true) interrupts the latest quote task; on a task that has already finished it has no
     * effect. The field is not cleared, so later calls simply cancel the same finished task again.
     */
    public void setCurrentPlan(PBCPlan plan) {
        _currentPlan = plan;
        if (mQueryTask!=null) {
            mQueryTask.cancel(true);
        }
    }

    /**
     * Must be called before getPremium or purchasePlan, since both read the profile's trip,
     * applicant, payment and discount data.
     */
    public void setProfile(PBCProfile data) {
        mProfile = data;
    }
}
