/*
 * Shows the privacy policy in the shared single-text layout. The toolbar is titled with the policy
 * string and the body text is filled from a string resource.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The privacy policy of the app, opened from About.
 */
public class SecretActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.privacy_policy);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.text_content)).setText(R.string.privacy_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, finishing the screen; other menu items fall through
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
