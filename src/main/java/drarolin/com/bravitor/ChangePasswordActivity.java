package drarolin.com.bravitor;

import android.os.Bundle;

import drarolin.com.bravitor.utils.SPreferences;

/**
 * Changes the password of the signed-in account: the find-password flow (SMS code, new password
 * twice) for the account's own phone number.
 */
public class ChangePasswordActivity extends FindPasswordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumber.setText(SPreferences.get(getApplicationContext()).getPhoneNumber());
    }
}
