package com.velletix.action.gson.internal;

import java.math.BigDecimal;

/**
 * This class holds a number value that is lazily converted to a specific Number type.
 */
public final class LazilyParsedNumber extends Number {
    private final String value;

    public LazilyParsedNumber(String value) {
        this.value = value;
    }

    @Override public int intValue() {
        // Falls back step by step: "3000000000" fails parseInt, parseLong reads it and the cast
        // wraps to -1294967296; "1.5" fails both and BigDecimal truncates to 1.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                return new BigDecimal(value).intValue();
            }
        }
    }

    @Override public long longValue() {
        try {
            // Decimal text such as "2.9" reaches BigDecimal and truncates to 2.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return new BigDecimal(value).longValue();
        }
    }

    @Override public float floatValue() {
        // Parsed anew on each call, nothing cached; malformed text throws NumberFormatException.
        return Float.parseFloat(value);
    }

    @Override public double doubleValue() {
        return Double.parseDouble(value);
    }

    @Override public String toString() {
        return value;
    }

    /**
     * If somebody is unlucky enough to have to serialize one of these, serialize
     * it as a BigDecimal so that they won't need Gson on the other side to
     * deserialize it.
     */
    private Object writeReplace() {
        return new BigDecimal(value);
    }

    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LazilyParsedNumber) {
            LazilyParsedNumber other = (LazilyParsedNumber) obj;
            // Compares the text, so "1" and "1.0" are unequal, consistent with hashCode.
            return value == other.value || value.equals(other.value);
        }
        return false;
    }

    @Override public int hashCode() {
        return value.hashCode();
    }
}
