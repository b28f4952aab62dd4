// Stand-in for the old Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.auth), which no registry serves.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private String errorCode;
    private String errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
