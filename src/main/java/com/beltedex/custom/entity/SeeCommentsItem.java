/*
 * Holds one review's text, author nickname, date and image URL as strings, null until set; the
 * date is not parsed and the URL is stored exactly as given.
 */
package com.beltedex.custom.entity;

/** 一条评价 */
public class SeeCommentsItem {
    private String content, nickName, date, imgUrl;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
