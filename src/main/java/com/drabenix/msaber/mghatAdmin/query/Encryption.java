/*
 * Derives a five-character code from an input and the current minute: getOTP appends the time,
 * getEncryption hashes the result with SHA-512 into hex, and getOTP cuts a slice of that digest.
 */
package com.drabenix.msaber.mghatAdmin.query;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Encryption {

    public static String getOTP(String code) {
        // "hh" is the 12-hour clock, so 01:05 and 13:05 both add "0105"; the code changes every
        // minute.
        SimpleDateFormat Format = new SimpleDateFormat("hhmm");
        Date d_day = new Date(System.currentTimeMillis());
        code = getEncryption(code + Format.format(d_day));
        // Returns the hex characters at indexes 2 through 6.
        return code.substring(2, 7);
    }

    private static String getEncryption(String code) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(code.getBytes());

            byte byteData[] = md.digest();

            for (byte aByteData : byteData) {
                // toHexString sign-extends negative bytes, e.g. -1 gives "ffffffff"; keeping the
                // last two characters yields "ff", and padding turns 5 into "05".
                StringBuilder hexString = new StringBuilder(Integer.toHexString(aByteData));
                while (hexString.length() < 2) {
                    hexString.insert(0, "0");
                }
                stringBuilder.append(new StringBuilder(hexString.substring(hexString.length() - 2)));
            }

        } catch (NoSuchAlgorithmException e) {
        }
        return stringBuilder.toString();
    }
}
