package drarolin.com.bravitor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the cat-eye screens: they use the AppCompat action bar and fragment manager.
 */
public class BaseActivity extends AppCompatActivity {
}
