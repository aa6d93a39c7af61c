/*
 * Groups three string constants naming keyboard input classes, compared as plain values.
 */
package com.telvebex.fwyzl.enums;

public class KeyboardType {
    public static final String TYPE_CLASS_NUMBER = "int";
    public static final String TYPE_CLASS_DECIMAL = "numberic";
    public static final String TYPE_CLASS_TEXT = "string";
}
