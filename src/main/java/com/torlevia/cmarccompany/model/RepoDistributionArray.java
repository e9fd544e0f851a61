package com.torlevia.cmarccompany.model;

import java.util.ArrayList;

/**
 * The route of one item, newest event first. data is null when the reply has none.
 */
public class RepoDistributionArray extends BaseResponse {

    ArrayList<Distribution> data;

    public ArrayList<Distribution> getData() {
        return data;
    }
}
