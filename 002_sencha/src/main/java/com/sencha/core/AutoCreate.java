/*
 * Declares a two-value option with the constants CREATE and NO_CREATE.
 */
package com.sencha.core;

public enum AutoCreate {
    CREATE,
    NO_CREATE
}
