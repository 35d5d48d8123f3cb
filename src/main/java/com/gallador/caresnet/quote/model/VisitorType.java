package com.gallador.caresnet.quote.model;

import android.text.TextUtils;

public enum VisitorType {
    /**
     * The index is set per constant and does not follow declaration order. getIndex returns it,
     * not ordinal(). The values 0 to 4 each appear once.
     */
    FOREIGN_STUDENT("foreign_student", 1),
    VISITOR_TO_CANADA("tourist_visitor", 0),
    RETURNING_CANADIAN("returning_canadian", 4),
    LANDED_IMMIGRANT("landed_immigrant", 2),
    FOREIGN_WORKER("foreign_worker", 3);

    String mKey;
    int mIndex;

    VisitorType(String key, int index) {
        mKey = key;
        mIndex = index;
    }

    /**
     * Gets the {@link VisitorType} matching the given key.
     *
     * @param key - the key.
     * @return the {@link VisitorType} or null if key is not found.
     */
    public static VisitorType getFromKey(String key) {
        // Null, empty or whitespace-only keys return null before the loop. Otherwise the trimmed
        // key must match exactly.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
            for (VisitorType type : VisitorType.values()) {
                if (key.trim().equals(type.mKey)) {
                    return type;
                }
            }
        }

        return null;
    }

    /**
     * Gets the visitor index corresponding to the user type.
     *
     * @return the visitor index.
     */
    public int getIndex() {
        return mIndex;
    }
}
