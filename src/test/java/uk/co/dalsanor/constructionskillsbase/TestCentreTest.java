/*
 * Checks the test-centre finder. A typed postcode is geocoded over the web and centres are listed
 * nearest first; a location fix in Bristol lists them from there with distances in miles. An
 * unknown postcode shows a toast and leaves no list. A tapped centre shows its details and opens a
 * browser route. The minimise and maximise menu items hide and show the panels. setUp grants both
 * location permissions and installs PlayServices' map renderer before any activity is built.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.PlayServices;
import standin.StandInServer;
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/** Test centres near a postcode or the current location, the chosen centre, directions. */
@RunWith(RobolectricTestRunner.class)
public class TestCentreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.clear();
        TestSupport.registerCandidate(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The map renderer must be in place before open builds the activity.
        PlayServices.installMapRenderer();
    }

    @Test
    public void postcodeSearchListsTheNearestCentresInOrderOfDistance() {
        TestCentreFragment fragment = open();
        searchPostcode(fragment, "LS1 4DY");

        // Order is by distance from the point the geocode request returns for the postcode.
        assertEquals(Arrays.asList("Leeds", "Manchester", "Birmingham", "Edinburgh", "London", "Cardiff"), cities(fragment));
        // The postcode is sent unchanged as the address parameter of the first geocode request.
        assertEquals("LS1 4DY", StandInServer.requests("/maps/api/geocode/json").get(0).params.get("address"));
    }

    @Test
    public void locationFixListsTheNearestCentresInOrderOfDistance() throws Exception {
        TestCentreFragment fragment = openNearBristol();

        assertEquals(Arrays.asList("Cardiff", "Birmingham", "London", "Manchester", "Leeds", "Edinburgh"), cities(fragment));
        // Distance shows one decimal place followed by "miles away".
        assertEquals("25.6 miles away", row(fragment, 0).get("distance"));
    }

    @Test
    public void postcodeThatCannotBeFoundShowsTheMessage() {
        TestCentreFragment fragment = open();
        searchPostcode(fragment, "ZZ9 9ZZ");

        assertEquals("Could not get nearest test centres from ZZ9 9ZZ. Try again later. If this persists, try rebooting your device.",
                ShadowToast.getTextOfLatestToast());
        // After a failed search no adapter is set, so the list is left unset rather than empty.
        assertNull(fragment.getListAdapter());
    }

    @Test
    public void choosingACentreShowsItAndStartsDirectionsToIt() throws Exception {
        TestCentreFragment fragment = openNearBristol();
        ListAdapter adapter = fragment.getListAdapter();

        // Position 1 is Birmingham, second nearest to Bristol in the order asserted above.
        adapter.getView(1, null, fragment.getListView()).performClick();
        View view = fragment.getView();
        assertEquals("Birmingham New Street Test Centre", text(view, R.id.test_centre_location_title));
        assertEquals("Floor 5, Stephenson House\nStephenson Street\nBirmingham\nB2 4QA\nUnited Kingdom", text(view, R.id.test_centre_address));
        assertEquals("76.6 miles from current location", text(view, R.id.test_centre_location_distance));

        // Without the Maps app the route opens in the browser, from here to the centre.
        fragment.mBtn_detailedDirections.performClick();
        // saddr is the Bristol fix and daddr the centre, each as latitude,longitude.
        assertEquals("http://maps.google.com/maps?saddr=51.4545,-2.5879&daddr=52.4778,-1.8989",
                shadowOf(app).getNextStartedActivity().getDataString());

        view.findViewById(R.id.button_back).performClick();
        // Back returns the bottom panel switcher to its first child.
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
        // The same coordinates reappear as saddr in the route URL.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(bristol);
        TestCentreFragment fragment = open();
        // The fragment reads the location only after its API client reports a connection. Idling
        // then lets the list build.
        PlayServices.connect(fragment, fragment.mGoogleApiClient);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private TestCentreFragment open() {
        TestCentreActivity activity = Robolectric.buildActivity(TestCentreActivity.class,
                new Intent().setClass(app, TestCentreActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the content container it was added to.
        return (TestCentreFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The host's Geocoder has no service, so the fragment falls back to web geocoding. */
    private static void searchPostcode(TestCentreFragment fragment, String postcode) {
        // The postcode field sits behind a toggle. IME_ACTION_GO then submits the search as the
        // keyboard's go key would.
        fragment.getView().findViewById(R.id.button_toggle_search).performClick();
        EditText field = fragment.getView().findViewById(R.id.nearest_test_centre_postcode_data);
        field.setText(postcode);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(TestCentreFragment fragment, int position) {
        // Unchecked cast, since each adapter item is read as a map of strings keyed by "name" and
        // "distance".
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
}
