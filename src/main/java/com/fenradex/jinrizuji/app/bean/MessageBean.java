/*
 * Plain mutable model for one message. Title, description and date are Strings, and state and type
 * are ints that stay 0 when never set. Every field has a getter and a setter, and nothing is
 * validated.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 消息列表的一项；state 0 为已读，type 0 为公告
 */
public class MessageBean {

    private String title;
    private String des;
    private String date;
    private int state;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
