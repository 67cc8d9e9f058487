/*
 * Exposes the module name "circle" through a public static field that callers can read or
 * reassign.
 */
package com.tencent.mtt.external.circle;

public class CircleConstants
{
    public static String name = "circle";
}
