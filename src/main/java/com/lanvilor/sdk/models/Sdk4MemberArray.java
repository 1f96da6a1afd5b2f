/*
 * Model holding the members array parsed from a shared-folder member list.
 */
package com.lanvilor.sdk.models;

/**
 * JSON {"members": [...]}.
 */
public class Sdk4MemberArray extends Sdk4Object {
    private Sdk4Member[] members;

    public Sdk4Member[] getMembers() {
        return members;
    }
}
