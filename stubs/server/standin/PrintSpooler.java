/*
 * Stand-in for Android's print spooler, which the host (Robolectric) lacks, for tests and local runs
 * only: install() gives an activity a PrintManager whose print service keeps each job handed to it
 * (the print call's arguments: job name, document adapter, attributes, ...) and prints nothing.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.print.IPrintManager;
import android.print.PrintManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class PrintSpooler {

    public final List<Object[]> jobs = new ArrayList<>();

    private PrintSpooler() {
    }

    public static PrintSpooler install(Activity activity) {
        PrintSpooler spooler = new PrintSpooler();
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        spooler.jobs.add(args);
                    }
                    return null;
                });
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        context.setSystemService(Context.PRINT_SERVICE, new PrintManager(activity, service, 0, 0));
        return spooler;
    }
}
