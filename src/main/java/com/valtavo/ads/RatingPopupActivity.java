/*
 * Full-screen rating prompt that shows a country name taken from the "country" intent extra. Every
 * button and star sends its click to onClick. "Later" just closes the screen. "No thanks" turns
 * the popup off through AppPrefs. "Rate now" or any star turns it off and opens this app's store
 * page through AppInfo. The toolbar's up arrow also closes the screen.
 */
package com.valtavo.ads;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.net.vpn.southvpn.R;
import com.valtavo.core.AppPrefs;
import com.valtavo.util.AppInfo;

public class RatingPopupActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connected_rate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns null when no action bar is installed, so both settings are
        // guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ((TextView)findViewById(R.id.connected_country)).setText(getIntent().getStringExtra("country"));
        findViewById(R.id.connected_button_rate_later).setOnClickListener(this);
        findViewById(R.id.connected_button_rate_no_thanks).setOnClickListener(this);
        findViewById(R.id.connected_button_rate_rate_now).setOnClickListener(this);

        findViewById(R.id.rate_1_star).setOnClickListener(this);
        findViewById(R.id.rate_2_star).setOnClickListener(this);
        findViewById(R.id.rate_3_star).setOnClickListener(this);
        findViewById(R.id.rate_4_star).setOnClickListener(this);
        findViewById(R.id.rate_5_star).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes without touching AppPrefs, so the popup's enabled setting stays as it was.
            case R.id.connected_button_rate_later:
                finish();
                break;
            case R.id.connected_button_rate_no_thanks:
                AppPrefs.getInstance().disableRatePopup();
                finish();
                break;

            // The chosen rating is not recorded: a one-star tap leads to the same store page as
            // five stars.
            case R.id.connected_button_rate_rate_now:
            case R.id.rate_1_star:
            case R.id.rate_2_star:
            case R.id.rate_3_star:
            case R.id.rate_4_star:
            case R.id.rate_5_star:
                AppPrefs.getInstance().disableRatePopup();
                // The package name comes from the application context, so the store page opened is
                // always this app's own.
                AppInfo.openStorePage(this, getApplicationContext().getPackageName());
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the screen, but returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
