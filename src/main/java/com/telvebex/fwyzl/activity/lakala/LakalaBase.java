/*
 * An empty abstract base type with no members and no behavior.
 */
package com.telvebex.fwyzl.activity.lakala;

public abstract class LakalaBase {
}
