// Stand-in for the engine platform's lock modes; locks are taken and ignored in one JVM.
package com.kabira.platform;

/**
 * Lock taken on objects that a query returns.
 */
public enum LockMode
{
    /** Write lock. */
    WRITELOCK
}
