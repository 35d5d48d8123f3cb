package com.gallador.caresnet.model.benefits;

/**
 * The available structure types for the content items of the benefit coverage description.
 */
public enum CoverageDescriptionStructType {
    CoPay(64),
    ReimbursementPercentages(65),
    Deductibles(66),
    DollarMaximums(67),
    BenefitMaximum(69);

    /**
     * Codes are not contiguous (68 is absent), so map a code through getValue(), never through
     * ordinal().
     */
    private final int value;

    CoverageDescriptionStructType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
