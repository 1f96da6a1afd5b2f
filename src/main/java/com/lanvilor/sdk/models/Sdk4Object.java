package com.lanvilor.sdk.models;

import java.io.Serializable;

/**
 * Common base of the SDK models.
 */
public abstract class Sdk4Object implements Serializable {

    protected Sdk4Object() {
    }
}
