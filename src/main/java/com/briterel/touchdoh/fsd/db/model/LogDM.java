package com.briterel.touchdoh.fsd.db.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log line written by AppUtils.logToDb and listed by LogActivity.
 */
public class LogDM extends ModelDM {

    private String tag;
    private String msg;

    /**
     * Dummy argument-less constructor required for use by DAO class
     */
    public LogDM() {
    }

    public LogDM(String tag, String msg) {
        this.tag = tag;
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One readable line for the log list, e.g. "2018-03-01 14:05:09 SmsService: started".
     */
    @Override
    public String toString() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getModifiedDateTimeStamp() * 1000L));
        return date + " " + tag + ": " + msg;
    }
}
