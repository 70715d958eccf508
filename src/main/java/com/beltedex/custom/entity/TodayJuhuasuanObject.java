/*
 * Holds one deal item as strings: category, design id, discount, join count, new and old price,
 * state, image URL, time, title, designer and countdown. Every value is null until set and stored
 * exactly as given.
 */
package com.beltedex.custom.entity;

/** 聚划算的一条商品 */
public class TodayJuhuasuanObject {
    /**
     * newPrice, oldPrice and discount are kept separately; nothing here derives one from the
     * others. countdown and time are raw text, not durations or timestamps, so any ticking or date
     * maths must parse them first.
     */
    private String categoryName, design_id, discount, join, newPrice, oldPrice, state, imgUrl, time, title, designer, countdown;

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getDesign_id() { return design_id; }
    public void setDesign_id(String design_id) { this.design_id = design_id; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getJoin() { return join; }
    public void setJoin(String join) { this.join = join; }
    public String getNewPrice() { return newPrice; }
    public void setNewPrice(String newPrice) { this.newPrice = newPrice; }
    public String getOldPrice() { return oldPrice; }
    public void setOldPrice(String oldPrice) { this.oldPrice = oldPrice; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesigner() { return designer; }
    public void setDesigner(String designer) { this.designer = designer; }
    public String getCountdown() { return countdown; }
    public void setCountdown(String countdown) { this.countdown = countdown; }
}
