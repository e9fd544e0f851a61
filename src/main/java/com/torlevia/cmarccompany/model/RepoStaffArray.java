/*
 * Server response carrying a list of Staff in data, alongside the fields it inherits from
 * BaseResponse.
 */
package com.torlevia.cmarccompany.model;

import java.util.ArrayList;

public class RepoStaffArray extends BaseResponse{

    ArrayList<Staff> data;

    public ArrayList<Staff> getData() {
        return data;
    }

    public void setData(ArrayList<Staff> data) {
        this.data = data;
    }
}
