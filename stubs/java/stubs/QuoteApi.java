package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's endpoints for the health and dental quote request: the service keeps
 * each request the app sends (stubs/data/quote.json, "requests") and answers with its reference.
 */
final class QuoteApi {
    private QuoteApi() {
    }

    static void register(StandInServer s) {
        s.on("POST", StandInServer.SERVICE + "purchaseRequest", c -> purchaseRequest(s, c));
    }

    /** Checks the name, phone number and plan of the request, stores it and returns its reference. */
    private static JsonObject purchaseRequest(StandInServer s, StandInServer.Call call) throws StandInServer.Refusal {
        JsonObject request = call.json();
        JsonObject data = s.data("quote");
        String name = text(request, "Name");
        String phone = text(request, "ContactPhoneNumber").replaceAll("[^0-9]", "");
        if (name.trim().isEmpty()) {
            throw StandInServer.error("1001", "Please enter your name.");
        }
        if (phone.length() != 10) {
            throw StandInServer.error("1002", "Please enter a 10-digit phone number.");
        }
        if (!data.getAsJsonArray("insuranceTypes").contains(request.get("InsuranceType"))) {
            throw StandInServer.error("1003", "This plan can't be requested.");
        }
        JsonArray requests = data.getAsJsonArray("requests");
        String reference = String.format("Q%05d", requests.size() + 1);
        JsonObject stored = request.deepCopy();
        stored.addProperty("ReferenceNumber", reference);
        requests.add(stored);
        JsonObject answer = new JsonObject();
        answer.addProperty("ReferenceNumber", reference);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
