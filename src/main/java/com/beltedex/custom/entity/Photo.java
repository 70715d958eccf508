/*
 * Data holder for one photo style in a listing; its public fields can be used directly or through
 * the getters and setters.
 */
package com.beltedex.custom.entity;

public class Photo {
    /**
     * All fields are null until they are set, and nothing here validates them.
     */
    public String category_name;              
    public String id;       //款式Id                                      
    public String pictureUrl;                                              
    public String stylename;//名称                                         
    /**
     * The price is text rather than a number, so parse it before any calculation.
     */
    public String money;      //价格                                       
    public String category_id;     
    /**
     * The accessors just pass values through to the public fields.
     */
    public String getCategory_name() {
        return category_name;
    }
    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPictureUrl() {
        return pictureUrl;
    }
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
    public String getStylename() {
        return stylename;
    }
    public void setStylename(String stylename) {
        this.stylename = stylename;
    }
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getCategory_id() {
        return category_id;
    }
    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
