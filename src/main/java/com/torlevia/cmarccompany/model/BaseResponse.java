package com.torlevia.cmarccompany.model;

/**
 * Common part of every server reply. The presenters branch on resultCode; resultMsg carries the
 * server's own text for some codes.
 */
public class BaseResponse {
    int resultCode;
    String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
