/*
 * Maps each HSA choice to the int that PBCClaimExpense stores, from None at -1 to HSAOnly at 2.
 */
package com.gallador.caresnet.model.claim;

public enum PBCHSAOption {

    None(-1),

    No(0),

    Yes(1),

    HSAOnly(2);

    private final int value;

    PBCHSAOption(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
