/*
 * Parses a semicolon-separated settings string into an ordered list of key/value entries, which
 * the analytics filters consume. parseSettings trims the input, strips one outer pair of brackets
 * and splits on ';'. Each token is then split on the first of '.', '=' and ':' that occurs exactly
 * once past its start, and the key and value may be wrapped in quotes. Tokens that cannot be split
 * this way become keys with an empty value.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ParseUtils {

    private static final String[] QUOTES = {"\"", "'"};
    private static final String[] BRACKETS = {"[]", "()", "{}"};
    /**
     * Tried in this order, so a dot wins: "a.b=c" splits into key "a" and value "b=c".
     */
    private static final String[] TOKEN_DELIMITERS = {".", "=", ":"};

    /**
     * Counts non-overlapping matches by resuming the search just past each hit, so "=" in "a==b"
     * gives 2.
     */
    private static int getSubSequenceCount(final String where, final String sequence) {
        int count = 0, index = where.indexOf(sequence);
        while (index != -1) {
            count++; index = where.indexOf(sequence, sequence.length() + index);
        }
        return count;
    }

    private static boolean stringContains(final String where, final String[] substringList) {
        for (String substring : substringList) {
            if (where.contains(substring)) {
                return true;
            }
        }
        return false;
    }

    private static String removeQuotes(final String value) {
        String token = value;
        for (String quote : QUOTES) {
            if (token.startsWith(quote) && token.endsWith(quote)) {
                token = token.substring(1, token.length() - 1);
                break;
            }
        }
        return token;
    }

    /**
     * Strips one outer pair only when the first and last characters form a matching pair, so
     * "[a;b]" gives "a;b" and "[a;b)" is unchanged.
     */
    private static String removeBrackets(final String value) {
        String token = value;
        for (String bracket : BRACKETS) {
            if (token.startsWith("" + bracket.charAt(0))
                    && token.endsWith("" + bracket.charAt(1))) {
                token = token.substring(1, token.length() - 1);
                break;
            }
        }
        return token;
    }

    /**
     * Only the whole input is trimmed, so "a=b; c=d" yields the keys "a" and " c". Duplicate keys
     * are kept as separate entries, in input order.
     */
    public static ArrayList<Map.Entry<String, String>> parseSettings(final String value) {
        final ArrayList<Map.Entry<String, String>> entries =
                new ArrayList<Map.Entry<String, String>>();
        final String input = value.trim();
        if (!TextUtils.isEmpty(input)) {
            for (String token : removeBrackets(input).split(";")) {
                if (!TextUtils.isEmpty(token)) {
                    if (stringContains(token, TOKEN_DELIMITERS)) {
                        // When the token starts or ends with a quote, the delimiter is searched
                        // for with that quote attached. So "'a'='b'" is split at "'='", which
                        // gives key "a" and value "b" once the outer quotes are dropped.
                        boolean isTokenAdded = false,
                                isPrefixQuoted = ArrayUtils.contains(QUOTES, String.valueOf(token.charAt(0))),
                                isPostfixQuoted = ArrayUtils.contains(QUOTES, String.valueOf(token.charAt(token.length() - 1)));
                        final String prefixQuote = String.valueOf(token.charAt(0));
                        final String postfixQuote = String.valueOf(token.charAt(token.length() - 1));
                        for (final String tokenizer : TOKEN_DELIMITERS) {
                            String current = tokenizer;
                            if (isPrefixQuoted) {
                                current = prefixQuote + current;
                            }
                            if (isPostfixQuoted) {
                                current += postfixQuote;
                            }
                            final int index = token.indexOf(current);
                            // The delimiter may not start the token and must occur exactly once.
                            // "a=b=c" fails for '=', and with no other delimiter present it
                            // becomes the key "a=b=c" with an empty value.
                            if (index > 0 && getSubSequenceCount(token, current) == 1) {
                                String name = token.substring(0, index);
                                String val = token.substring(index + current.length(), token.length());
                                if (isPrefixQuoted) {
                                    name = name.substring(1);
                                }
                                if (isPostfixQuoted) {
                                    val = val.substring(0, val.length() - 1);
                                }
                                entries.add(new SettingsEntry<String, String>(name, val));
                                isTokenAdded = true;
                                break;
                            }
                        }
                        if (!isTokenAdded) {
                            entries.add(new SettingsEntry<String, String>(
                                    removeQuotes(token), ""));
                        }
                    } else {
                        entries.add(new SettingsEntry<String, String>(removeQuotes(token), ""));
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Minimal entry with a mutable value; it does not override equals or hashCode, so entries
     * compare by identity.
     */
    static final class SettingsEntry<K, V> implements Map.Entry<K, V> {
        public SettingsEntry(final K key, final V value) {
            this.key = key; this.value = value;
        }

        private final K key;

        private V value;

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V object) {
            V oldValue = value;
            value = object;
            return oldValue;
        }
    }
}
