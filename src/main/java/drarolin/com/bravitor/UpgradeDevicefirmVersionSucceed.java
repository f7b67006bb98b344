/*
 * Confirmation screen for a completed firmware upgrade. It shows the success note with the new
 * version name appended, and a details link that opens ViewUpgradeDetailsActivity with the extras
 * it received from its own launching intent. It sends no device command, and the up arrow simply
 * closes it.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

public class UpgradeDevicefirmVersionSucceed extends BaseActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    /**
     * This view's field name differs from its view id, upgrade_device_firm_succeed_note.
     */
    private TextView lastest_version_note;
    private String current_version;
    private String newFirmVersionName;
    private String newFirmVersionDate;
    private String newFirmVersionContent;
    private TextView view_details;
    /**
     * Holds the "newFirmVersionSize" extra, which is forwarded to the details screen under the
     * same key.
     */
    private String fileLength;


    /**
     * Only view_details gets a click listener; the note view is written once in onCreate.
     */
    private void initView(){
        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        lastest_version_note= (TextView) findViewById(R.id.upgrade_device_firm_succeed_note);
        view_details= (TextView) findViewById(R.id.view_details);
        view_details.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The same extras come back in under the keys ViewUpgradeDetailsActivity reads, and
        // "lastest_version" again repeats the new version name.
        if(v.getId()==R.id.view_details){
            Logger.ee("view_details clicked");
            Intent intent=new Intent(UpgradeDevicefirmVersionSucceed.this, ViewUpgradeDetailsActivity.class);
            intent.putExtra("newFirmVersionName",newFirmVersionName);
            intent.putExtra("newFirmVersionDate",newFirmVersionDate);
            intent.putExtra("newFirmVersionSize",fileLength);
            intent.putExtra("newFirmVersionContent",newFirmVersionContent);
            intent.putExtra("current_version",current_version);
            intent.putExtra("lastest_version",newFirmVersionName);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_device_firm_version_succeed);
        // initView has to run before setSupportActionBar, since mToolbar is null until initView
        // assigns it.
        initView();
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Intent intent=getIntent();
        current_version=intent.getStringExtra("current_version");
        newFirmVersionName=intent.getStringExtra("newFirmVersionName");
        newFirmVersionDate=intent.getStringExtra("newFirmVersionDate");
        newFirmVersionContent=intent.getStringExtra("newFirmVersionContent");
        fileLength=intent.getStringExtra("newFirmVersionSize");
        // When the name extra is missing, the note keeps whatever text the layout defines.
        // Otherwise the name is appended straight after the resource text with no separator added,
        // so a name "1.0.3" ends up directly after the resource's last character.
        if(newFirmVersionName!=null){
            String prevStrv=getResources().getString(R.string.upgrade_device_firm_succeed_note);
            String note=prevStrv+newFirmVersionName;
            lastest_version_note.setText(note);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle toolbar event
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
