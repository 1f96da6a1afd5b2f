package com.lanvilor.sdk.models;

public class Sdk4Share extends Sdk4Object {
}
