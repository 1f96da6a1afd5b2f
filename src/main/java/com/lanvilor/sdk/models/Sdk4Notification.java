package com.lanvilor.sdk.models;

public class Sdk4Notification extends Sdk4Object {
}
