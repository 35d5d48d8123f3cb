package stubs;

/**
 * The stand-in's endpoints for registration, password reset by challenge question and the account settings (issues 8 and 10).
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(StandInServer s) {
    }
}
