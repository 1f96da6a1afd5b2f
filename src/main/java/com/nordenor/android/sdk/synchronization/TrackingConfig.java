package com.nordenor.android.sdk.synchronization;

/**
 * Tracking configuration of a second-level network. Its responses carry no tracking settings yet.
 */
public class TrackingConfig {
}
