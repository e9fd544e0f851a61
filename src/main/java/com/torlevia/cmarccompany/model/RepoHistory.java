package com.torlevia.cmarccompany.model;

import java.util.ArrayList;

/**
 * One page of history rows for the user named by enterpriseUserName.
 */
public class RepoHistory extends BaseResponse {

    String enterpriseUserName;
    ArrayList<History> data;

    public String getEnterpriseUserName() {
        return enterpriseUserName;
    }

    public ArrayList<History> getData() {
        return data;
    }
}
