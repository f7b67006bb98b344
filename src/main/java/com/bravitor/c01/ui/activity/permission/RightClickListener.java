/*
 * Clears the owner's list items, then opens AddPermissionActivity with the owner's lock passed in
 * a Bundle.
 */
package com.bravitor.c01.ui.activity.permission;

import android.os.Bundle;
import android.view.View;

class RightClickListener implements View.OnClickListener {
    final AssignPermisionActivitySwipeAdapter owner;

    RightClickListener(AssignPermisionActivitySwipeAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View v) {
        // The list adapter is cleared before leaving; adapter may be null.
        if (null != owner.adapter)
            owner.adapter.setItems(null);

        Bundle bundle = new Bundle();
        // The lock travels under the key EXTRA_LOCK, and putSerializable needs it to be
        // Serializable.
        bundle.putSerializable("EXTRA_LOCK", owner.lock);
        owner.openActivity(AddPermissionActivity.class, bundle);
    }
}
