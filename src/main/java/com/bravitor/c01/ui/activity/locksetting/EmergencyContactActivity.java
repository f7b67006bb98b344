/*
 * Shows and edits up to two emergency phone numbers and a contact address for the lock's user,
 * then posts them to the server. initView seeds a list from the User inside the serialized Lock
 * extra, and ContactAdapter copies that list and draws one row per contact. Edit mode enables the
 * rows and the address, and the add button appends blank rows until there are two. On save,
 * readContacts pulls the typed numbers back out of the rows, submitContacts validates them, and
 * sendContacts posts JSON with an EmergencyContactCallback. The Lock is saved and restored across
 * instance state under the same key as the intent extra.
 */
package com.bravitor.c01.ui.activity.locksetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.c01.R;
import com.bravitor.customview.TitleBar;
import com.bravitor.c01.greendao.EmergencyContact;
import com.bravitor.c01.greendao.Lock;
import com.bravitor.c01.greendao.User;
import com.bravitor.c01.net.HttpClient;
import com.bravitor.c01.prefs.UserSession;
import com.bravitor.c01.ui.base.BaseActivity;
import com.bravitor.c01.util.ListViewHeightUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    /**
     * addButton's visibility tracks the two-row limit. addContactField hides it at exactly two
     * rows, and removeContact shows it again below two.
     */
    private TextView tipView, addButton;

    private TextView editButton;

    private EditText addressInput;

    private ListView contactList;

    private ContactAdapter adapter;

    private Lock lock;
    private User user;

    /**
     * This is the seed list built in initView. The adapter copies its elements in setContacts, so
     * later adds and removes change the adapter's list, not this one.
     */
    private ArrayList<EmergencyContact> contacts = new ArrayList<>();

    Button saveButton;

    /**
     * Each row stores its cellphone EditText as the row's tag and its contact as the delete
     * button's tag. readContacts relies on the first, and onClick on the second.
     */
    private class ContactAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<EmergencyContact> contacts;

        private ListView listView;

        /**
         * Once enableEditing sets this, every row drawn afterwards has an enabled input and a
         * visible delete button.
         */
        private boolean editable = false;

        public ContactAdapter(ListView contactList) {

            this.listView = contactList;
        }

        /**
         * 将紧急联系人的数据绑定到adapter里面
         *
         * @param contacts
         */
        public void setContacts(ArrayList<EmergencyContact> contacts) {

            // The adapter owns its list: it is created on the first call and cleared on later
            // ones, so the caller's list is never changed by adapter edits.
            if (this.contacts == null) {

                this.contacts = new ArrayList<>();
            } else {

                this.contacts.clear();
            }

            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }

        public void addEmptyContact() {

            // Typed numbers are read back first because notifyDataSetChanged rebuilds every row
            // from the model; without this, text typed into existing rows would be lost.
            readContacts();

            EmergencyContact ec = new EmergencyContact();
            ec.setContact_cellphone("");
            this.contacts.add(ec);

            notifyDataSetChanged();
        }

        public void enableEditing() {

            this.editable = true;

            notifyDataSetChanged();
        }

        public ArrayList<EmergencyContact> readContacts() {

            // Row i's trimmed text is copied into contact i, on the assumption that list child i
            // shows contact i. A row whose tag is not an EditText keeps its stored number. With no
            // list view or no contacts, the list is returned untouched, and it is null if
            // setContacts never ran.
            if (listView != null && this.contacts != null && !this.contacts.isEmpty()) {

                for (int i = 0; i < contacts.size(); i++) {

                    LinearLayout itemView = (LinearLayout) listView.getChildAt(i);
                    Object tag = itemView.getTag();

                    if (tag instanceof EditText) {

                        EditText cellphoneInput = (EditText) tag;

                        String cellphone = cellphoneInput.getText().toString().trim();

                        this.contacts.get(i).setContact_cellphone(cellphone);
                    }
                }
            }

            return this.contacts;
        }

        @Override
        public int getCount() {
            // A list that was never set counts as empty, so the ListView can query the adapter
            // before setContacts runs.
            return this.contacts == null ? 0 : this.contacts.size();
        }

        @Override
        public EmergencyContact getItem(int position) {

            if (this.contacts == null || this.contacts.isEmpty()) {
                return null;
            }

            return this.contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not used, so each row's tags
            // and listener are set fresh for its position.
            View itemView = View.inflate(EmergencyContactActivity.this, R.layout.view_emergency_item, null);

            TextView deleteButton = (TextView) itemView.findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(this);

            EditText cellphoneInput = (EditText) itemView.findViewById(R.id.cellphone_input);

            EmergencyContact ec = getItem(position);
            // getItem returns null only for an empty list. In that case the row gets no tags, and
            // readContacts passes over it.
            if (ec != null) {

                String cellphone = ec.getContact_cellphone();
                deleteButton.setTag(ec); //将该EmergencyContact绑定到删除按钮的tag上, 当点击删除按钮时要用到
                cellphoneInput.setText(cellphone);
                itemView.setTag(cellphoneInput); // 将cellphoneInput绑定到每个item的容器上, 通过遍历所有容器就可以得到所有EditText
            }

            cellphoneInput.setEnabled(this.editable);

            if (this.editable)
                deleteButton.setVisibility(View.VISIBLE);
            else
                deleteButton.setVisibility(View.GONE);

            return itemView;
        }

        /**
         * 点击删除按钮的时候调用
         *
         * @param emergencyContact 要删除的联系人
         */
        public void removeContact(EmergencyContact emergencyContact) {

            if (this.contacts != null && !this.contacts.isEmpty()) {

                // Keep typed numbers before the rows are rebuilt.
                readContacts();
                // Removes the first element equal to the delete button's tag, which is the same
                // instance this list handed to getView.
                this.contacts.remove(emergencyContact);
            }

            notifyDataSetChanged();

            // Dropping below two rows shows the add button again. For example, deleting one of two
            // rows leaves a count of 1.
            if (getCount() < 2 && addButton.getVisibility() != View.VISIBLE) {

                addButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {

                // The contact comes straight from the button's tag, so no position lookup is
                // needed.
                case R.id.delete_button:

                    EmergencyContact emergencyContact = (EmergencyContact) v.getTag();
                    removeContact(emergencyContact);
                    break;
            }
        }

        /**
         * setContacts, addEmptyContact, enableEditing and removeContact all end here, so each of
         * them also refits the list height through ListViewHeightUtil.
         */
        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
            if(this.listView != null) {

                ListViewHeightUtil.fitListViewHeight(this.listView);
            }
        }
    }

    @Override
    public View createContentView() {

        return View.inflate(this, R.layout.activity_emergency_contact, null);
    }
    @Override
    public boolean hasTitleBar() {
        // The layout provides its own TitleBar (top_bar), configured below.
        return false;
    }
    @Override
    public void initView(View view) {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Without the EXTRA_LOCK extra or its User, the list starts empty and the address
            // field gets no text.
            lock = (Lock) extras.getSerializable("EXTRA_LOCK");

            if (lock != null) {

                user = lock.getUser();

                if (user != null) {

                    String c1 = user.getContact_cellphone();
                    String c2 = user.getContact_cellphone2();

                    // Only non-empty numbers become rows. A user with only the second number
                    // stored sees it as row 0, and saving later sends it as contact_cellphone.
                    if (!TextUtils.isEmpty(c1)) {

                        EmergencyContact e1 = new EmergencyContact();
                        e1.setContact_cellphone(c1);
                        contacts.add(e1);
                    }

                    if (!TextUtils.isEmpty(c2)) {

                        EmergencyContact e2 = new EmergencyContact();
                        e2.setContact_cellphone(c2);
                        contacts.add(e2);
                    }
                }
            }
        }

        titleBar = (TitleBar) findViewById(R.id.top_bar);
        titleBar.setStyle(1);
        titleBar.setTitle(R.string.emergency_contacts);

        tipView = (TextView) findViewById(R.id.tip_view);

        // The tip looks only at the first stored number, so a user with only a second number gets
        // we_will_schedule_call.
        if (user != null && !TextUtils.isEmpty(user.getContact_cellphone())) {

            tipView.setText(R.string.we_will_contact_when_offline);

        } else {

            tipView.setText(R.string.we_will_schedule_call);
        }

        editButton = (TextView) findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);

        addressInput = (EditText) findViewById(R.id.address_input);
        // The address stays read-only until enterEditMode. An empty stored address shows
        // no_address_tip as real text, which enterEditMode then clears.
        addressInput.setEnabled(false);

        if (user != null) {

            String address = user.getContact_address();

            if (TextUtils.isEmpty(address)) {
                addressInput.setText(R.string.no_address_tip);
            } else {
                addressInput.setText(address);
            }
        }

        addButton = (TextView) findViewById(R.id.add_button);
        addButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        contactList = (ListView) findViewById(R.id.contact_list);

        adapter = new ContactAdapter(contactList);
        contactList.setAdapter(adapter);
        adapter.setContacts(contacts);
    }

    /**
     * 当点击添加号码的时候, 将一个空的联系人添加到adapter里面
     */
    private void addContactField() {

        // The add button is hidden once the count reaches exactly 2, for example one stored number
        // plus one added row.
        if (adapter != null) {

            adapter.addEmptyContact();

            if (adapter.getCount() == 2) {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击编辑按钮后, 手机号码标签变为可编辑
     */
    private void enterEditMode() {

        editButton.setVisibility(View.GONE);

        // This reads the activity's seed list, not the adapter's: with two stored numbers the add
        // button stays hidden, and otherwise it is shown.
        if (contacts != null && contacts.size() == 2) {

            addButton.setVisibility(View.GONE);
        } else {

            addButton.setVisibility(View.VISIBLE);
        }

        saveButton.setVisibility(View.VISIBLE);

        addressInput.setEnabled(true);

        // Clears the no_address_tip text so it is not submitted as an address; a real stored
        // address is kept.
        if (user != null && TextUtils.isEmpty(user.getContact_address())) {

            addressInput.setText("");
        }

        if (adapter != null) {
            adapter.enableEditing();
        }

        // Places the cursor after whatever text the address field now holds.
        addressInput.setSelection(addressInput.getText().length());
    }

    private void submitContacts() {

        String contactAddress = addressInput.getText().toString().trim();
        // Both numbers default to empty, so zero or one row sends empty strings for the missing
        // numbers.
        String phone1 = "";
        String phone2 = "";

        if (adapter != null) {

            // readContacts picks up text typed since the last rebuild. Row 0 becomes phone1 and
            // row 1 becomes phone2.
            ArrayList<EmergencyContact> contacts = adapter.readContacts();

            if (contacts != null && !contacts.isEmpty()) {

                phone1 = contacts.get(0).getContact_cellphone();

                if (contacts.size() == 2) {
                    phone2 = contacts.get(1).getContact_cellphone();
                }
            }
        }

        // 填写了电话号码时, 地址不能为空
        if ((TextUtils.isEmpty(phone1) == false || TextUtils.isEmpty(phone2) == false) && TextUtils.isEmpty(contactAddress)) {

            showToastById(R.string.contact_phone_tip);
            return;
        }

        //判断电话号码是否正确
        if (TextUtils.isEmpty(phone1) == false && !Patterns.PHONE.matcher(phone1).matches()) {
            // Empty numbers skip the format check. If both numbers are empty, no check fails and
            // the request is sent with empty numbers and any address.
            showToastById(R.string.contact_input_phone_number_error);
            return;
        }

        if (TextUtils.isEmpty(phone2) == false && !Patterns.PHONE.matcher(phone2).matches()) {
            showToastById(R.string.contact_input_phone_number_error);
            return;
        }

        // 判断两个电话号码是否重复
        if (TextUtils.isEmpty(phone1) == false && TextUtils.isEmpty(phone2) == false && phone1.equals(phone2)) {
            // Duplicates are detected by exact equality of the trimmed strings.
            showToastById(R.string.contact_add_exist);
            return;
        }

        sendContacts(contactAddress, phone1, phone2);
    }

    private void sendContacts(String address, String phone1, String phone2) {

        String contactsJson = buildContactJson(address, phone1, phone2);

        showDefaultProgress();

        // The save button is disabled so it cannot be pressed again while the post is pending;
        // nothing in this class enables it again.
        saveButton.setEnabled(false);
        HttpClient.post("/app/lock/users/contact", UserSession.getToken(), contactsJson, new EmergencyContactCallback(this, this, address, phone1, phone2));
    }

    /**
     * Both username fields are always sent as empty strings. A JSONException leaves ret as "",
     * which sendContacts then posts as the body.
     */
    private String buildContactJson(String address, String phone1, String phone2) {

        JSONObject contactJson = new JSONObject();
        String ret = "";

        try {

            contactJson.put("contact_address", address);
            contactJson.put("contact_username", "");
            contactJson.put("contact_cellphone", phone1);
            contactJson.put("contact_username2", "");
            contactJson.put("contact_cellphone2", phone2);
            contactJson.put("sn", lock.getSn());
            contactJson.put("uid", UserSession.getUid());
            ret = contactJson.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.edit_button:

                enterEditMode();
                break;
            case R.id.add_button:

                addContactField();
                break;
            case R.id.save_button:

                submitContacts();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // Reloads the Lock and its User from the key written by onSaveInstanceState, so
            // buildContactJson still has a Lock after the activity is recreated.
            lock = (Lock) savedInstanceState.getSerializable("EXTRA_LOCK");

            if (lock != null) {
                user = lock.getUser();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("EXTRA_LOCK", lock);
    }
}
