/*
 * Plain data holder for one history entry: a sequence number, service and business names, a time
 * string and a distribution type, each exposed through a getter and setter.
 */
package com.torlevia.cmarccompany.model;

public class History {
    long sequence;
    String svcNm;
    String time;
    String bizNm;

    /**
     * Reuses the distribution enum, so history entries and distributions share one set of kinds.
     */
    Distribution.Menu type;


    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }


    public String getSvcNm() {
        return svcNm;
    }

    public void setSvcNm(String svcNm) {
        this.svcNm = svcNm;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBizNm() {
        return bizNm;
    }

    public void setBizNm(String bizNm) {
        this.bizNm = bizNm;
    }

    public Distribution.Menu getType() {
        return type;
    }

    public void setType(Distribution.Menu type) {
        this.type = type;
    }
}
