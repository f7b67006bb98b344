/*
 * Shows a message screen whose heading and body come from the launching Intent's "title" and
 * "content" extras, with a toolbar Up arrow that simply closes it.
 */
package drarolin.com.bravitor;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class FinishActivity extends BaseActivity {

    Toolbar mToolbar;
    Button mBackLogin;
    TextView title;
    TextView contentText;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBackLogin = (Button) findViewById(R.id.back_login);
        title = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drarolin_finish);
        initView();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String titleExtra = getIntent().getStringExtra("title");
        String contentExtra = getIntent().getStringExtra("content");
        // Both extras must be present; if either is missing, neither view is changed and the
        // layout's own text stays.
        if (titleExtra != null && contentExtra != null) {
            title.setText(titleExtra);
            contentText.setText(contentExtra);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes only this screen, returning to whatever lies below it on the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
