/*
 * Stand-in for Google Play Licensing (LVL): the type of the obfuscator a policy is built with.
 * The project only passes one through; nothing is stored, so nothing is obfuscated.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
