package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class CitbDalsanorPolicy extends ServerManagedPolicy {

    public CitbDalsanorPolicy(Context context, Obfuscator obfuscator) {
        super(context, obfuscator,
                "0lMljkg14+uPbzkghB4W2EWUoxw=\n");
    }

}
