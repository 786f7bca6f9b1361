/*
 * An empty marker interface; it declares no methods for implementers.
 */
package com.sencha.doxi.model;

public interface Scope {

}
