package stubs;

/**
 * The stand-in's endpoints for plan benefits, eligibility, drug coverage, the health spending account and the ID card (issue 9).
 */
final class BenefitsApi {
    private BenefitsApi() {
    }

    static void register(StandInServer s) {
    }
}
