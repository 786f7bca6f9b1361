/*
 * Names an object and lets it be matched exactly, by prefix, and ordered.
 */
package com.sencha.core.util;

public interface Nameable extends Comparable<Nameable> {
    public boolean equalsName(String value);
    public boolean matchesName(String value);
    public String getName();
    public void setName(String value);
}
