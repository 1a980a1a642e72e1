/*
 * Declares an empty public class that has no fields or methods.
 */
package com.d6.lib.utils;

public class PremiumSubscription {
}
