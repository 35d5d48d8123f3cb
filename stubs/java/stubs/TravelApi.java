package stubs;

/**
 * The stand-in's endpoints for the travel service: premium calculation and contract purchase (issues 15 and 16).
 */
final class TravelApi {
    private TravelApi() {
    }

    static void register(StandInServer s) {
    }
}
