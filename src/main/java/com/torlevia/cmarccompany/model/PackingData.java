package com.torlevia.cmarccompany.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item scanned for a box. The scan time is kept as the text the packing list shows.
 */
public class PackingData {
    long sequence;
    String detectTime;

    public PackingData(long sequence) {
        this.sequence = sequence;
        this.detectTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public long getSequence() {
        return sequence;
    }

    public String getDetectTime() {
        return detectTime;
    }
}
