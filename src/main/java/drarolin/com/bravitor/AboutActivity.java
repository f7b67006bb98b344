/*
 * Shows the about screen. onCreate inflates the layout and wires the three clickable views through
 * initView. It then installs the toolbar as the action bar with an up arrow, tints the status bar
 * on API 21 and later, and fills the version label from this package's versionName. Taps go
 * through onClick to a toast or to the license or secret screens. The up arrow closes the
 * activity.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    TextView mVersionName;
    Toolbar mToolbar;
    Button check_version;
    TextView license;
    TextView secret;

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * the activity itself is the click listener for all three views.
     */
    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mVersionName = findViewById(R.id.version_name);
        check_version = findViewById(R.id.check_version);
        license = findViewById(R.id.license);
        secret = findViewById(R.id.secret);
        check_version.setOnClickListener(this);
        license.setOnClickListener(this);
        secret.setOnClickListener(this);
    }

    /**
     * 获取当前APP的版本号
     */
    public String getAppVersion() {
        // Looks up this app's own package with flags 0 and returns its versionName. If the lookup
        // throws NameNotFoundException, info stays null and the method returns null, which string
        // concatenation in onCreate renders as "null" after the version prefix.
        PackageManager manager = this.getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = null;
        if (info != null) {
            version = info.versionName;
        }

        return version;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id reported by the toolbar's up arrow, which onCreate enables;
        // handling it here just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.check_version) {
            Toast.makeText(this, getResources().getString(R.string.module_not_developed), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.license) {
            Intent mIntent = new Intent(this, LicenseActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.secret) {
            Intent mIntent = new Intent(this, SecretActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_about);
        initView();
        // The toolbar becomes the action bar that getSupportActionBar returns a few lines below,
        // so this call has to come first.
        setSupportActionBar(mToolbar);
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_toolbar_current));    //设置沉浸式
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mVersionName.setText(getResources().getString(R.string.version) + " " + getAppVersion());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
