package com.torlevia.cmarccompany.interfaces;

import com.torlevia.cmarccompany.model.Staff;

/**
 * Callback fired when a staff entry is clicked, with its list position.
 */
public interface ManagerClickListener {
    void onClickManager(Staff staff, int pos);
}
