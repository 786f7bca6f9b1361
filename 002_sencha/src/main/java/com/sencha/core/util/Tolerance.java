/*
 * Three levels of whether a value may or must be given, each with its own validate rule. FORBIDDEN
 * accepts only a missing value, OPTIONAL accepts anything, and REQUIRED accepts only a present
 * one, where missing means null or, for a String, empty. So REQUIRED.validate("") is false,
 * FORBIDDEN.validate("") is true, and REQUIRED.validate(0) is true.
 */
package com.sencha.core.util;

/**
 * An enumeration that indicates the extent of tolerance for a missing, required, or or otherwise unpermitted
 * value.
 */
public enum Tolerance
{
    /**
     * A FORBIDDEN value or field must not be given.
     */
    FORBIDDEN
    {
        @Override
        public boolean validate(Object value)
        {
            return missing(value) ;
        }
    },
    
    /**
     * OPTIONAL indicates that a field may or may not be provided.
     */
    OPTIONAL
    {
        @Override
        public boolean validate(Object value)
        {
            return true ;
        }
    },

    /**
     * A REQUIRED value or field must be provided.
     */
    REQUIRED
    {
        @Override
        public boolean validate(Object value)
        {
            return !missing(value) ;
        }
    } ;
    
    /**
     * Returns true if the field may be omitted.
     */
    public boolean canOmit()
    {
        // True for FORBIDDEN and OPTIONAL.
        return !isRequired() ;
    }
    
    /**
     * Returns true if the field may be provided.
     */
    public boolean canProvide()
    {
        // True for OPTIONAL and REQUIRED.
        return !isForbidden() ;
    }
    
    /**
     * Returns true if this tolerance is {@link #FORBIDDEN}.
     */
    public boolean isForbidden()
    {
        return this == FORBIDDEN ;
    }
    
    /**
     * Returns true if this tolerance is {@link #OPTIONAL}.
     */
    public boolean isOptional()
    {
        return this == OPTIONAL ;
    }
    
    /**
     * Returns true if this tolerance is {@link #REQUIRED}.
     */
    public boolean isRequired()
    {
        return this == REQUIRED ;
    }
    
    /**
     * Returns true if the value constitutes what would be a valid value.
     * @param value The value.
     * @return true if it does.
     */
    abstract public boolean validate(Object value) ;
    
    private static boolean missing(Object value)
    {
        // Only a String counts as missing when empty; any other non-null object, such as an empty
        // collection, is a present value.
        return (value instanceof String) ? Strings.empty((String)value) : value == null ; 
    }
}
