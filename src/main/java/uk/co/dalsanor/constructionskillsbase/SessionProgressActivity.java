package uk.co.dalsanor.constructionskillsbase;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;

/**
 * Hosts SessionProgressFragment, the scores over time. Up returns to the main menu.
 */
public class SessionProgressActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SessionProgressFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            CITBNavUtils.navigateToHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
