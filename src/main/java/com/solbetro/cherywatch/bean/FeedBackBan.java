/*
 * Carries one feedback submission. The four constructors chain, each calling the one with one
 * argument fewer and then setting the next picture, so pictures fill pic1, pic2 and pic3 in order
 * and a later one can only be given together with all before it. There are no getters or setters,
 * so the constructors are the only way to set the fields.
 */
package com.solbetro.cherywatch.bean;

/**
 * JSON body of POST system/submit_user_comment. Pictures not given stay null and are left out.
 */
public class FeedBackBan {
    private String access_token;
    private String targetId;
    private String content;
    private String pic1;
    private String pic2;
    private String pic3;

    public FeedBackBan(String access_token, String targetId, String content) {
        this.access_token = access_token;
        this.targetId = targetId;
        this.content = content;
    }

    public FeedBackBan(String access_token, String targetId, String content, String pic1) {
        this(access_token, targetId, content);
        this.pic1 = pic1;
    }

    public FeedBackBan(String access_token, String targetId, String content, String pic1, String pic2) {
        this(access_token, targetId, content, pic1);
        this.pic2 = pic2;
    }

    public FeedBackBan(String access_token, String targetId, String content, String pic1, String pic2, String pic3) {
        this(access_token, targetId, content, pic1, pic2);
        this.pic3 = pic3;
    }
}
