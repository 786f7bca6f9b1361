/*
 * Stand-in for the install4j runtime, the host program that runs installer scripts and is not
 * part of this project: only the members that the project's scripts call.
 */
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

public abstract class Script implements Serializable {
    protected abstract Object evaluate(Object[] args) throws Exception;
}
