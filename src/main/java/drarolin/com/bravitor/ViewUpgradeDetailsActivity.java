/*
 * Shows the current and newest firmware versions, the release date, the size and the release
 * notes, all taken from the launching intent. The release-notes extra may be raw text wrapping a
 * JSON array. The two static helpers cut out the span from the first '[' to the last ']', parse
 * it, and take the first object in the array. onCreate then uses that object's "content" field,
 * and keeps the raw text if any step fails.
 */
package drarolin.com.bravitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUpgradeDetailsActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView current_version_text;
    private TextView lastest_version_text;
    private TextView new_firm_date;
    private TextView new_firm_size;
    private TextView new_firm_content;

    /**
     * Returns the first element of the bracketed array, or null when there is no bracketed span,
     * the array is empty, or parsing fails. For example, 'data:[{"content":"fix"}]' gives
     * {"content":"fix"}. An empty string from the helper makes JSONArray throw a JSONException,
     * which is caught here. Both helpers are static synchronized, so calls are serialised on the
     * class lock.
     */
    public static synchronized JSONObject getJsonObject(String netData) {
        JSONObject jsonObject = null;
        try {
            String jsonStr = getJsonStrFromNetData(netData);
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Only index 0 is used. If that element is not a JSON object, getJSONObject throws a
            // JSONException, which is caught, and the method returns null.
            if(jsonArray.length()>0)
                jsonObject = jsonArray.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * netData must not be null, because indexOf on null throws a NullPointerException that is not
     * caught. For example, "ab[1,2]c" gives start 2 and end 6, so it returns "[1,2]".
     */
    public static synchronized String getJsonStrFromNetData(String netData) {
        String jsonString = "";
        int start = netData.indexOf("[");
        int end = netData.lastIndexOf("]");
        // An input with no '[' at all, or whose last ']' comes before its first '[', gives back
        // the empty string.
        if (start >= 0 && end > start) {
            jsonString = netData.substring(start, end + 1);
        }
        return jsonString;
    }


    private void initView(){
        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        current_version_text= (TextView) findViewById(R.id.current_version_text);
        lastest_version_text= (TextView) findViewById(R.id.lastest_version_text);
        new_firm_date= (TextView) findViewById(R.id.new_firm_date);
        new_firm_size= (TextView) findViewById(R.id.new_firm_size);
        new_firm_content= (TextView) findViewById(R.id.new_firm_content);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_upgrade_details);
        initView();
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        Intent intent=getIntent();
        // A label and a space come before each version value; if an extra is missing, the
        // concatenation shows the text "null".
        String prevStrv= getResources().getString(R.string.detail_current_firm_version);
        String current_version=prevStrv+" "+intent.getStringExtra("current_version");

        prevStrv= getResources().getString(R.string.detail_newest_firm_version);
        String lastest_version=prevStrv+" "+intent.getStringExtra("lastest_version");

        String newFirmVersionDate=intent.getStringExtra("newFirmVersionDate");

        prevStrv= getResources().getString(R.string.new_firm_size);
        // The size label is joined to its value with no space, unlike the two version lines.
        String newFirmVersionSize=prevStrv+intent.getStringExtra("newFirmVersionSize");

        String newFirmVersionContent=intent.getStringExtra("newFirmVersionContent");

        // The content text is replaced only when an object was parsed and has a "content" key;
        // getString throws for a missing key, and the raw extra is then kept.
        JSONObject jsonObject=getJsonObject(newFirmVersionContent);
        if (jsonObject != null) {
            try {
                newFirmVersionContent=jsonObject.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.ee("newFirmVersionContentJson:"+jsonObject+" newFirmVersionContent:"+newFirmVersionContent);
        current_version_text.setText(current_version);
        lastest_version_text.setText(lastest_version);
        // The date is shown exactly as received, with no label, and setText shows nothing for
        // null.
        new_firm_date.setText(newFirmVersionDate);
        new_firm_size.setText(newFirmVersionSize);
        new_firm_content.setText(newFirmVersionContent);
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
