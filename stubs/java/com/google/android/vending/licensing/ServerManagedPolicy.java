/*
 * Stand-in for Google Play Licensing (LVL): the policy CitbDalsanorPolicy extends, with the
 * three-argument constructor it calls. The licence server stand-in always refuses, so the policy
 * never has a licensed response to keep; the obfuscator and the string are not read or decoded.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator, String value) {
    }
}
