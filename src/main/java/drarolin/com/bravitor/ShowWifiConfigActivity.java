/*
 * Shows four Wi-Fi setup instruction images under a toolbar with a back arrow, and picks the image
 * set by the app's language: the plain images for language code "zh", and the "_en" images for any
 * other language. onCreate must inflate the layout before initView looks up the four image views,
 * and initView must run before any image is assigned.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drarolin.com.bravitor.utils.Logger;
import drarolin.com.bravitor.utils.LocaleLanguageUtils;

import java.util.Locale;

public class ShowWifiConfigActivity extends BaseActivity {

    private ImageView wifi_config_1;
    private ImageView wifi_config_2;
    private ImageView wifi_config_3;
    private ImageView wifi_config_4;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_wifi_config);
        // The toolbar is made the support action bar so that getSupportActionBar returns a bar
        // that can show the home/up arrow handled in onOptionsItemSelected.
        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        initView();
        // Only the language code of this locale is compared below, so a regional variant such as
        // zh_TW still counts as "zh".
        Locale currentLanguage = LocaleLanguageUtils.getLanguageLocale(getApplicationContext());
        Logger.ee("HelpActivity currentLanguage:"+currentLanguage.getLanguage());
        // Any other language code, including an unexpected or empty one, falls through to the
        // English-suffixed images.
        if(currentLanguage.getLanguage().equals("zh")){
            wifi_config_1.setImageResource(R.mipmap.wifi_config_1);
            wifi_config_2.setImageResource(R.mipmap.wifi_config_2);
            wifi_config_3.setImageResource(R.mipmap.wifi_config_3);
            wifi_config_4.setImageResource(R.mipmap.wifi_config_4);
        }else {
            wifi_config_1.setImageResource(R.mipmap.wifi_config_1_en);
            wifi_config_2.setImageResource(R.mipmap.wifi_config_2_en);
            wifi_config_3.setImageResource(R.mipmap.wifi_config_3_en);
            wifi_config_4.setImageResource(R.mipmap.wifi_config_4_en);
        }
    }

    /**
     * This depends on setContentView having run, because findViewById returns null before the
     * layout is inflated, and the setImageResource calls in onCreate would then throw.
     */
    private void initView(){
        wifi_config_1= (ImageView) findViewById(R.id.wifi_config_1);
        wifi_config_2= (ImageView) findViewById(R.id.wifi_config_2);
        wifi_config_3= (ImageView) findViewById(R.id.wifi_config_3);
        wifi_config_4= (ImageView) findViewById(R.id.wifi_config_4);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle toolbar event
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
            // to the previous screen; all other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
