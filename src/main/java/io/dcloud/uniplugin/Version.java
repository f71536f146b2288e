/*
 * Exposes one constant string, SDK_VERSION, for other code to read.
 */
package io.dcloud.uniplugin;

public class Version {
    public static final String SDK_VERSION = "5.1.3-7";
}
