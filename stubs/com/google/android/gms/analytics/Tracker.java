package com.google.android.gms.analytics;

/** Stand-in for Google Analytics' Tracker (analytics-impl not served). */
public class Tracker {
}
