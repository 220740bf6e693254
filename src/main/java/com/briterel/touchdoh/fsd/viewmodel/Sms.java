package com.briterel.touchdoh.fsd.viewmodel;

/**
 * An inbox SMS as listed: date as text (dd/MM/yyyy) and body. The no-argument form leaves
 * content null, which the list shows as a blank padding row.
 */
public class Sms {
    private String date;
    private String content;

    public Sms() {
    }

    /**
     * address and person are not kept: the list shows only date and content.
     */
    public Sms(String address, String person, String date, String content) {
        this.date = date;
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
