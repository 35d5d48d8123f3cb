/*
 * Bundles the expenses of one claim with a list of receipt image strings. It is Serializable, and
 * both lists start empty.
 */
package com.gallador.caresnet.model.claim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PBCClaimSubmission implements Serializable {
    private List<PBCClaimExpense> mExpenses = new ArrayList<>();
    private List<String> mReceiptImages = new ArrayList<>();

    public List<PBCClaimExpense> getExpenses() {
        return mExpenses;
    }

    /**
     * Sums the receipt Uris across all expenses and does not read mReceiptImages; for example,
     * expenses with 2 and 3 receipts give 5, and an empty expense list gives 0.
     */
    public int getNumberOfReceiptImages() {
        int count = 0;
        for (PBCClaimExpense expense : getExpenses()) {
            count += expense.getReceipts().size();
        }
        return count;
    }

    public List<String> getReceiptImages() {
        return mReceiptImages;
    }

    public void setExpenses(List<PBCClaimExpense> expenses) {
        this.mExpenses = expenses;
    }

    public void setReceiptImages(List<String> receiptImages) {
        this.mReceiptImages = receiptImages;
    }
}
