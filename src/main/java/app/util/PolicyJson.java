/*
 * Wraps one parsed JSON policy record and turns its fields into display values: lists of string
 * maps for benefits and dependents, dates, coverage labels, and plan names and types. A record
 * comes either from JSON text or from a private file written by saveToFile, so the two form a save
 * and reload pair keyed by contract number. Plan ids are mapped through two fixed tables built
 * once when the class loads. Most getters throw JSONException when a required field is missing or
 * has the wrong type.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.gallador.caresnet.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint hint to replace the Integer-keyed HashMaps below with SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class PolicyJson {
    private JSONObject json;

    /**
     * Maps plan ids 1 through 21 to plan names, and is read-only once the static block has wrapped
     * it.
     */
    private static final Map planNames;

    static {
        Map aMap = new HashMap();

        aMap.put(1, "");
        aMap.put(2, "");
        aMap.put(3, "Visitors to Canada");
        aMap.put(4, "Foreign Students");
        aMap.put(5, "Visitors - Immigrants and Foreign Workers");
        aMap.put(6, "All-Inclusive Individual Package");
        aMap.put(7, "All-Inclusive Individual Package");
        aMap.put(8, "All-Inclusive Individual Package");
        aMap.put(9, "All-Inclusive Individual Package");
        aMap.put(10, "All-Inclusive Individual Package");
        aMap.put(11, "Standard Package");
        aMap.put(12, "Standard Package");
        aMap.put(13, "Standard Package");
        aMap.put(14, "Standard Package");
        aMap.put(15, "Standard Package");
        aMap.put(16, "Canada Package");
        aMap.put(17, "Canada Package");
        aMap.put(18, "Canada Package");
        aMap.put(19, "Plus");
        aMap.put(20, "Basic");
        aMap.put(21, "Individual Plan");

        planNames = Collections.unmodifiableMap(aMap);
    }

    /**
     * Maps the same ids to plan types. Several ids share a type; for example, ids 6 to 18 and 21
     * all map to Single Trip.
     */
    private static final Map planTypes;

    static {
        Map aMap = new HashMap();

        aMap.put(1, "Daily Travel Plan");
        aMap.put(2, "Annual Travel Plan");
        aMap.put(3, "Visitors to Canada");
        aMap.put(4, "Visitors to Canada");
        aMap.put(5, "Visitors to Canada");
        aMap.put(6, "Single Trip");
        aMap.put(7, "Single Trip");
        aMap.put(8, "Single Trip");
        aMap.put(9, "Single Trip");
        aMap.put(10, "Single Trip");
        aMap.put(11, "Single Trip");
        aMap.put(12, "Single Trip");
        aMap.put(13, "Single Trip");
        aMap.put(14, "Single Trip");
        aMap.put(15, "Single Trip");
        aMap.put(16, "Single Trip");
        aMap.put(17, "Single Trip");
        aMap.put(18, "Single Trip");
        aMap.put(19, "Multi Trip");
        aMap.put(20, "Multi Trip");
        aMap.put(21, "Single Trip");

        planTypes = Collections.unmodifiableMap(aMap);
    }

    public PolicyJson(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public JSONArray getArray(String name) throws JSONException {
        // isNull is true both for an absent key and for an explicit JSON null, so both give null
        // here. A value that is present but not an array still makes getJSONArray throw.
        if (json.isNull(name)) return null;
        return json.getJSONArray(name);
    }

    /**
     * Each benefit becomes a map with exactly the keys Key and Value. An absent or null Benefits
     * array gives an empty list.
     */
    public List getBenefits() throws JSONException {
        List result = new ArrayList();
        JSONArray array = getArray("Benefits");
        if (array != null) {
            for(int i = 0; i < array.length(); i++) {
                Map benefit = new HashMap();
                JSONObject obj = array.getJSONObject(i);
                benefit.put("Key", obj.getString("Key"));
                benefit.put("Value", obj.getString("Value"));
                result.add(benefit);
            }
        }
        return result;
    }

    public Date getDate(String name) throws JSONException {
       // Parsing with a ParsePosition returns null instead of throwing when the text does not
       // start with a yyyyMMdd date. Any characters after the date are ignored.
       Date d = new SimpleDateFormat("yyyyMMdd").parse(json.getString(name), new ParsePosition(0));
       return d;
    }

    public List getDependents() throws JSONException {
        List result = new ArrayList();
        JSONArray array = getArray("DependentDetails");
        if (array != null) {
            for(int i = 0; i < array.length(); i++) {
                Map dependent = new HashMap();
                JSONObject obj = array.getJSONObject(i);
                dependent.put("DependentFirstName", obj.getString("DependentFirstName"));
                dependent.put("DependentLastName", obj.getString("DependentLastName"));
                String age = obj.getString("DependentAge");
                // An age of "0" is shown as "< 1"; any other age string passes through unchanged.
                if (age.equals("0")) age = "< 1";
                dependent.put("DependentBirthDate", AppUtils.formatCompactDate(obj.getString("DependentBirthDate")));
                dependent.put("DependentAge", age);
                // Gender code 1 becomes male and every other integer becomes female.
                if (obj.getInt("DependentGender") == 1)
                    dependent.put("DependentGender", "male");
                else
                    dependent.put("DependentGender", "female");
                dependent.put("DependentMemberId", obj.getString("DependentMemberId"));
                dependent.put("DependentNumber", obj.getString("DependentNumber"));
                dependent.put("DependentPHN", obj.getString("DependentPHN"));
                result.add(dependent);
            }
        }
        return result;
    }

    public String getDiscountApplied(int packageType) throws JSONException {
        JSONArray array = getArray("DiscountAppliedData");
        if (array != null) {
            // An index outside the array makes get throw JSONException; only an absent or null
            // array gives the empty string.
            return (String)array.get(packageType);
        }
        return "";
     }

    public int getInt(String name) throws JSONException {
        return json.getInt(name);
    }

    public String getPlanName() throws JSONException {
        int planId = getInt("SelectedPlan");
        // An id outside the table, such as 22, gives null rather than an exception.
        return (String)planNames.get(planId);
    }

    public String getPlanType() throws JSONException {
        int planId = getInt("SelectedPlan");
        return (String)planTypes.get(planId);
    }

    public String getCoverageLabel(String field) throws JSONException {
        // Only CoverageType is decoded from its integer code: for example, 3 gives Family and 7
        // gives Unknown. Any other field is returned as its raw string.
        if ("CoverageType".equals(field)) {
            int coverage = getInt(field);
            switch (coverage) {
                case 1:
                    return "Individual";
                case 2:
                    return "Couple";
                case 3:
                    return "Family";
                case 4:
                    return "Single parent";
                default:
                    return "Unknown";
            }
        }
        return  json.getString(field);
    }

    public boolean isEmpty(String field) throws JSONException {
        // This goes through getCoverageLabel, so for CoverageType the label is never empty and the
        // result is false.
        String s = getCoverageLabel(field);
        return s.length() == 0;
    }

    public String saveToFile(Activity context) throws IOException, JSONException {
        // The name depends only on ContractNumber, so with MODE_PRIVATE a record with the same
        // contract number overwrites the earlier file.
        String fileName = json.getString("ContractNumber") + ".pbccert";
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            fos.write(json.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
        return fileName;
    }

    public PolicyJson(Activity context, String fileName) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder(1024);

        InputStream fis = context.openFileInput(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        char[] buffer = new char[1024];
        int len;
        // Appends chunks of up to 1024 characters until read returns -1 at the end of the stream.
        while ((len = reader.read(buffer, 0, buffer.length)) > 0) {
            sb.append(buffer, 0, len);
        }
        reader.close();
        fis.close();

        json = new JSONObject(sb.toString());
    }
}
