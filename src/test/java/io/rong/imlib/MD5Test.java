/*
 * Checks MD5 hex output: upper case by default and lower case when false is passed, using the
 * digests of "abc" and of the empty string.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void encryptGivesTheUpperCaseDigest() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.encrypt("abc"));
    }

    @Test
    public void encryptFollowsTheCaseAskedFor() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc", false));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5.encrypt("", true));
    }
}
