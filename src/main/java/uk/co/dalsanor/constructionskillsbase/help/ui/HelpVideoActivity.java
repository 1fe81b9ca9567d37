/*
 * Hosts the help video screen as a full activity whose whole content comes from the
 * activity_help_video layout.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class HelpVideoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_video);

    }
}
