/*
 * Hashes a string with the platform MD5 digest and renders the 16 digest bytes as 32 upper-case
 * hex characters. Each encrypt passes the digest to byteToString, which calls byteToArrayString
 * once per byte to produce two hex digits. If MD5 is unavailable, the error is logged and the
 * input comes back unhashed.
 */
package io.rong.imlib;

import io.rong.common.RLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final String TAG = "MD5";
    private static final String strDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    private static String byteToArrayString(byte b)
    {
        int iRet = b;
        if(iRet < 0)
        {
            // Shifts a signed byte into 0..255 so both halves index strDigits; for example, -1
            // becomes 255, which gives "FF".
            iRet += 256;
        }
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return (new StringBuilder()).append(strDigits[iD1]).append(strDigits[iD2]).toString();
    }

    private static String byteToString(byte bytes[])
    {
        StringBuffer sBuffer = new StringBuffer();
        int i = bytes.length;
        for(int j = 0; j < i; j++)
        {
            sBuffer.append(byteToArrayString(bytes[j]));
        }
        return sBuffer.toString();
    }


    public static String encrypt(String converting)
    {
        MessageDigest messagedigest = null;
        try
        {
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            RLog.e(TAG, "encrypt", nsaex);
            return converting;
        }
        // getBytes uses the default charset, so hashes of non-ASCII text depend on that setting.
        byte[] bytes = converting.getBytes();
        return byteToString (messagedigest.digest(bytes));
    }

    public static String encrypt(String stringVal, boolean isUpper) {
        MessageDigest messagedigest = null;
        try
        {
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException nsaex)
        {
            RLog.e(TAG, "encrypt", nsaex);
            return stringVal;
        }
        byte[] bytes = stringVal.getBytes();
        String str = byteToString(messagedigest.digest(bytes));
        if (isUpper) {
            str = str.toUpperCase();
        } else {
            // strDigits is already upper-case, so only this branch changes the output.
            str = str.toLowerCase();
        }
        return str;
    }
}
