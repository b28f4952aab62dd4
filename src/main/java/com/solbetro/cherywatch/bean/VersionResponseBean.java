package com.solbetro.cherywatch.bean;

/**
 * Firmware version of one watch model (GET system/get_ota_by_model); path is the firmware zip URL.
 */
public class VersionResponseBean extends BaseBean {
    /**
     * One entry per model. version is kept as text, so any ordering of versions is up to the
     * reader.
     */
    private String model;
    private String version;
    private String path;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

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
