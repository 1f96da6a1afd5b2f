/*
 * Converts between numeric ids and 8- or 10-character source ids written in a 64-symbol alphabet,
 * with each character taken as one base-64 digit, most significant first. A 10-character id is
 * marked by setting bit 61 of the long. Each direction by default converts back the other way and
 * throws IllegalArgumentException when the round trip differs.
 */
package com.pribetro.client;

import java.util.Arrays;

public class IdConverter {
    private static final int LEN_ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_".length();
    /**
     * Reverse lookup from character code to digit value; -1 marks characters outside the alphabet.
     */
    private static int[] ID_INTS = new int[256];

    static {
        Arrays.fill(ID_INTS, -1);
        for (int i = 0; i < LEN_ID_CHARS; i++) {
            ID_INTS["abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_".charAt(i)] = i;
        }
    }

    /**
     * Possible chars 64. From (a to z) to (A to Z) then to digits, then into hyphen and underscore.
     */
    public static long fromSourceId(String source_id) {
        return fromSourceId(source_id, true);
    }

    /**
     * Example: "aaaaaaab" has seven 0 digits and a final 1, giving 1; and since 64^10 equals 2^60,
     * a 10-character value never reaches bit 61, so the length flag cannot clash with the digits.
     */
    public static long fromSourceId(String source_id, boolean check) {
        long s_id = 0;
        int len = source_id.length();
        if (len < 8 || len > 10) {
            throw new IllegalArgumentException("Invalid sourceId: " + source_id);
        }
        for (char ch : source_id.toCharArray()) {
            int chInt = ID_INTS[ch];
            if (chInt < 0) {
                throw new IllegalArgumentException("Wrong char in sourceId: " + ch);
            }
            s_id = LEN_ID_CHARS * s_id + chInt;
        }
        if (len == 10) {
            s_id |= 0x20000000L << 32;
        }
        // A 9-character id passes the length test but always fails here, since the value has no
        // flag and converts back to only 8 characters.
        if (check && !source_id.equals(toSourceId(s_id, false))) {
            throw new IllegalArgumentException("Wrong convertion: sourceId = " + source_id + ", " +
                    "generate id = " + s_id + ", " +
                    "sourceId by generated id = " + toSourceId(s_id));
        }
        return s_id;
    }

    public static String toSourceId(long id) {
        return toSourceId(id, true);
    }

    /**
     * Ids of zero or below are rejected; with the flag cleared, the remaining value is written as
     * len base-64 digits from the right, so 1 becomes "aaaaaaab".
     */
    public static String toSourceId(long id, boolean check) {
        if (id <= 0) {
            throw new IllegalArgumentException("Wrong id: " + id);
        }
        long v = id;
        int len;
        if ((v & ((long) 0x20000000 << 32)) == (long) 0x20000000 << 32) {
            len = 10;
            v ^= ((long) 0x20000000 << 32);
        } else {
            len = 8;
        }
        char[] chars = new char[len];
        long pChars = LEN_ID_CHARS;
        for (int i = len - 1; i >= 0; i--) {
            int chInd = (int) (v % pChars);
            chars[i] = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_".charAt(chInd);
            v /= pChars;
        }
        String sourceId = new String(chars);
        // A value too large for 8 digits loses its high part above, so converting back gives a
        // different number and this check throws.
        if (check && id != fromSourceId(sourceId, false)) {
            throw new IllegalArgumentException("Wrong convertion: id = " + id + ", " +
                    "generated sourceId = " + sourceId + ", " +
                    "id by generated source id = " + fromSourceId(sourceId));
        }
        return sourceId;
    }
}
