/*
 * Shows the rating screen with a star-rating fragment. It records the current total session count
 * as the session that last showed the rating, then closes the database. The fragment is added only
 * on first creation, because the fragment manager restores it after recreation. The up button goes
 * to the home screen.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;

public class RatingActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        CITBDatasetDatabaseFromPackage db = CITBDatasetDatabaseFromPackage.getInstance(this);
        SessionsTable sessionTable = (SessionsTable) db.getDbReferencer().getSessionsTable();
        // The session total is narrowed to int before it is stored in preferences.
        int totalSessions = (int) sessionTable.getTotalSessions();
        CITBPreferenceUtils.setLastSessionShownRating(this,totalSessions);

        db.close();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new RatingStarFragment()).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than home falls through to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                CITBNavUtils.navigateToHome(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
