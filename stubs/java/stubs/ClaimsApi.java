package stubs;

/**
 * The stand-in's endpoints for claim history and details, claim forms, claim submission and providers (issues 11 to 13).
 */
final class ClaimsApi {
    private ClaimsApi() {
    }

    static void register(StandInServer s) {
    }
}
