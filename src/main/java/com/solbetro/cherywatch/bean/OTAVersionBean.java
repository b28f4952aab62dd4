/*
 * Pairs a firmware version with its path: two text fields that start out null and change only
 * through their setters.
 */
package com.solbetro.cherywatch.bean;

/**
 * Firmware version information (GET system/get_ota_version).
 */
public class OTAVersionBean extends BaseBean {
    private String version;
    private String path;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
