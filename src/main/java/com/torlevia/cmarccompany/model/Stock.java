package com.torlevia.cmarccompany.model;

/**
 * Holds a service name and its total count; the count is 0 until it is set.
 */
public class Stock {
    String svcNm;
    int totalCount;

    public String getSvcNm() {
        return svcNm;
    }

    public void setSvcNm(String svcNm) {
        this.svcNm = svcNm;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
