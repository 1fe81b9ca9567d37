package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.LocationSettingsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/** J7: test centres near a postcode or the current location, the chosen centre, directions. */
@RunWith(RobolectricTestRunner.class)
public class TestCentreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        TestSupport.registerCandidate(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        installMapRenderer();
    }

    @Test
    public void postcodeSearchListsTheNearestCentresInOrderOfDistance() {
        TestCentreFragment fragment = open();
        searchPostcode(fragment, "LS1 4DY");

        assertEquals(Arrays.asList("Leeds", "Manchester", "Birmingham", "Edinburgh", "London", "Cardiff"), cities(fragment));
        assertEquals("LS1 4DY", StandInServer.requests("/maps/api/geocode/json").get(0).params.get("address"));
    }

    @Test
    public void locationFixListsTheNearestCentresInOrderOfDistance() throws Exception {
        TestCentreFragment fragment = openNearBristol();

        assertEquals(Arrays.asList("Cardiff", "Birmingham", "London", "Manchester", "Leeds", "Edinburgh"), cities(fragment));
        assertEquals("25.6 miles away", row(fragment, 0).get("distance"));
    }

    @Test
    public void postcodeThatCannotBeFoundShowsTheMessage() {
        TestCentreFragment fragment = open();
        searchPostcode(fragment, "ZZ9 9ZZ");

        assertEquals("Could not get nearest test centres from ZZ9 9ZZ. Try again later. If this persists, try rebooting your device.",
                ShadowToast.getTextOfLatestToast());
        assertNull(fragment.getListAdapter());
    }

    @Test
    public void choosingACentreShowsItAndStartsDirectionsToIt() throws Exception {
        TestCentreFragment fragment = openNearBristol();
        ListAdapter adapter = fragment.getListAdapter();

        adapter.getView(1, null, fragment.getListView()).performClick();
        View view = fragment.getView();
        assertEquals("Birmingham New Street Test Centre", text(view, R.id.test_centre_location_title));
        assertEquals("Floor 5, Stephenson House\nStephenson Street\nBirmingham\nB2 4QA\nUnited Kingdom", text(view, R.id.test_centre_address));
        assertEquals("76.6 miles from current location", text(view, R.id.test_centre_location_distance));

        // Without the Maps app the route opens in the browser, from here to the centre.
        fragment.mBtn_detailedDirections.performClick();
        assertEquals("http://maps.google.com/maps?saddr=51.4545,-2.5879&daddr=52.4778,-1.8989",
                shadowOf(app).getNextStartedActivity().getDataString());

        view.findViewById(R.id.button_back).performClick();
        assertEquals(0, fragment.mSwitcher_bottomPanel.getDisplayedChild());
    }

    @Test
    public void fullScreenMapHidesThePanelsAndBringsThemBack() {
        TestCentreFragment fragment = open();
        TestCentreActivity activity = (TestCentreActivity) fragment.getActivity();

        shadowOf(activity).clickMenuItem(R.id.menu_minimise);
        assertEquals(View.GONE, fragment.mSwitcher_bottomPanel.getVisibility());
        assertEquals(View.GONE, fragment.mSwitcher_greyBar.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_maximise);
        assertEquals(View.VISIBLE, fragment.mSwitcher_bottomPanel.getVisibility());
    }

    /** The screen with a location fix in Bristol, once Play services have answered. */
    private TestCentreFragment openNearBristol() throws Exception {
        Location bristol = new Location(LocationManager.GPS_PROVIDER);
        bristol.setLatitude(51.4545);
        bristol.setLongitude(-2.5879);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(bristol);
        TestCentreFragment fragment = open();
        locationServicesReady(fragment);
        return fragment;
    }

    private TestCentreFragment open() {
        TestCentreActivity activity = Robolectric.buildActivity(TestCentreActivity.class,
                new Intent().setClass(app, TestCentreActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (TestCentreFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The host's Geocoder has no service, so the fragment falls back to web geocoding. */
    private static void searchPostcode(TestCentreFragment fragment, String postcode) {
        fragment.getView().findViewById(R.id.button_toggle_search).performClick();
        EditText field = fragment.getView().findViewById(R.id.nearest_test_centre_postcode_data);
        field.setText(postcode);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(TestCentreFragment fragment, int position) {
        return (Map<String, String>) fragment.getListAdapter().getItem(position);
    }

    private static List<String> cities(TestCentreFragment fragment) {
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            cities.add(row(fragment, i).get("name"));
        }
        return cities;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Plays Google Play services' part in finding the current location: the client connects and
     * the location settings check waiting in its queue is answered as satisfied.
     */
    @SuppressWarnings("unchecked")
    private static void locationServicesReady(TestCentreFragment fragment) throws Exception {
        fragment.onConnected(null);
        for (Field field : fragment.mGoogleApiClient.getClass().getDeclaredFields()) {
            if (Queue.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                for (Object call : (Queue<?>) field.get(fragment.mGoogleApiClient)) {
                    ((BasePendingResult<LocationSettingsResult>) call).setResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The map renderer comes with Google Play services, which the host lacks: this gives the
     * served MapView a renderer that draws nothing and keeps the markers' positions. It is set
     * where play-services-maps 17.0.0 keeps the renderer it has loaded (zzbz.zzcl), so the
     * MapView, GoogleMap, Marker and the camera and icon factories are the library's own.
     */
    private static void installMapRenderer() throws Exception {
        Object map = proxy("com.google.android.gms.maps.internal.IGoogleMapDelegate",
                (p, m, a) -> m.getName().equals("addMarker") ? marker(((com.google.android.gms.maps.model.MarkerOptions) a[0]).getPosition()) : none(m));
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
