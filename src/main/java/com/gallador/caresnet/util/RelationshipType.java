/*
 * Fixed relationship kinds, each pairing a numeric code with a description. The codes do not
 * follow declaration order; for example, Insured is -1 and Undefined is -99.
 */
package com.gallador.caresnet.util;

/**
 * Types of relationships and their corresponding numbers
 */
public enum RelationshipType {
  Undefined(-99, "Undefined"),
  None(0, "None"),
  Insured(-1, "Insured"),
  Spouse(1, "Spouse"),
  Child(2, "Child");
  private final int mNumber;
  private final String mDescription;

  RelationshipType(final int number, final String description) {
    mNumber = number;
    mDescription = description;
  }

  public String getDescription() {
    return mDescription;
  }

  public int getNumber() {
    return mNumber;
  }
}
