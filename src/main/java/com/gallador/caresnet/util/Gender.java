package com.gallador.caresnet.util;

/**
 * Gender values with their string representation
 */
public enum Gender {
    /**
     * The stored strings equal the constant names, but getValue returns the string, not name().
     */
    Male("Male"),

    Female("Female");

    private String mName;

    Gender(String name) {
        mName = name;
    }

    public String getValue() {
        return mName;
    }
}
