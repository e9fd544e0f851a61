package com.torlevia.cmarccompany.model;

import java.util.ArrayList;

/**
 * Stock count per product name.
 */
public class RepoStockList extends BaseResponse {

    ArrayList<Stock> data;

    public ArrayList<Stock> getData() {
        return data;
    }
}
