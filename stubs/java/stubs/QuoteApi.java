package stubs;

/**
 * The stand-in's endpoints for the health and dental quote request (issue 14).
 */
final class QuoteApi {
    private QuoteApi() {
    }

    static void register(StandInServer s) {
    }
}
