/*
 * Displays the device firmware version passed in the "firm_version" extra, prefixed by the
 * current_firm_version string, with a toolbar whose up button closes the screen.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class NewestDeviceFirmVersionActivity extends BaseActivity {

    Toolbar mToolbar;
    TextView current_version_text;

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        current_version_text = (TextView) findViewById(R.id.current_version_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newest_device_firm_version);
        initView();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String firm_version = getIntent().getStringExtra("firm_version");
        // Without the extra, the text view keeps whatever its layout shows.
        if (firm_version != null) {
            String string = getResources().getString(R.string.current_firm_version) + " " + firm_version;
            current_version_text.setText(string);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up/home is treated as back: the screen simply closes.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
