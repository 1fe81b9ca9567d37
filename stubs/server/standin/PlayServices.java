/*
 * Stand-in for the parts of Google Play services that the test centres map needs and the host
 * (Robolectric) lacks, for tests and local runs only. Play services' availability check still
 * fails under the host, so the map screen first shows Play services' own dialog.
 * - installMapRenderer() gives the served MapView a renderer that draws nothing and keeps the
 *   markers' positions. It is set where play-services-maps 17.0.0 keeps the renderer it has loaded
 *   (zzbz.zzcl), so the MapView, GoogleMap, Marker and the camera and icon factories are the
 *   library's own.
 * - connect() plays Play services' part in finding the current location: the client connects and
 *   the location settings check waiting in its queue is answered as satisfied.
 */
package standin;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Queue;

public final class PlayServices {

    private PlayServices() {
    }

    public static void installMapRenderer() throws Exception {
        Object map = proxy("com.google.android.gms.maps.internal.IGoogleMapDelegate",
                (p, m, a) -> m.getName().equals("addMarker") ? marker(((MarkerOptions) a[0]).getPosition()) : none(m));
        Object mapView = proxy("com.google.android.gms.maps.internal.IMapViewDelegate", (p, m, a) -> {
            if (m.getName().equals("getView")) {
                return ObjectWrapper.wrap(new View(RuntimeEnvironment.getApplication()));
            }
            if (m.getName().equals("getMapAsync")) {
                Class<?> callback = Class.forName("com.google.android.gms.maps.internal.zzap");
                callback.getMethod("zza", Class.forName("com.google.android.gms.maps.internal.IGoogleMapDelegate")).invoke(a[0], map);
            }
            return none(m);
        });
        Object updates = proxy("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate", (p, m, a) -> ObjectWrapper.wrap(m.getName()));
        Object bitmaps = proxy("com.google.android.gms.internal.maps.zze", (p, m, a) -> ObjectWrapper.wrap(m.getName()));
        Object creator = proxy("com.google.android.gms.maps.internal.zze", (p, m, a) -> {
            if (m.getReturnType().getSimpleName().equals("IMapViewDelegate")) {
                return mapView;
            }
            return m.getName().equals("zze") ? updates : m.getName().equals("zzf") ? bitmaps : none(m);
        });
        Field field = Class.forName("com.google.android.gms.maps.internal.zzbz").getDeclaredField("zzcl");
        field.setAccessible(true);
        field.set(null, creator);
    }

    @SuppressWarnings("unchecked")
    public static void connect(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient client) throws Exception {
        callbacks.onConnected(null);
        for (Field field : client.getClass().getDeclaredFields()) {
            if (Queue.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                for (Object call : (Queue<?>) field.get(client)) {
                    ((BasePendingResult<LocationSettingsResult>) call).setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
                }
            }
        }
    }

    private static Object marker(Object position) throws Exception {
        Object[] state = {position};
        return proxy("com.google.android.gms.internal.maps.zzt", (p, m, a) -> {
            switch (m.getName()) {
                case "getPosition":
                    return state[0];
                case "setPosition":
                    state[0] = a[0];
                    return null;
                case "zzj":
                    return a == null ? System.identityHashCode(p) : (Object) (p == a[0]);
                default:
                    return none(m);
            }
        });
    }

    private static Object proxy(String type, InvocationHandler handler) throws Exception {
        Class<?> c = Class.forName(type);
        return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, handler);
    }

    private static Object none(Method method) {
        Class<?> type = method.getReturnType();
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
    }
}
