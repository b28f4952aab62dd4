package com.solbetro.cherywatch.bean;

/**
 * Reply to a picture upload: the server path of the stored picture.
 */
public class UploadImageBean extends BaseBean {
    /**
     * A server path, not a local file, like SportBean.sportPic.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
