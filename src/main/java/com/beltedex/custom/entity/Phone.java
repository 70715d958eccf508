/*
 * Data holder for one phone style in a listing, with public fields that have plain getters and
 * setters beside them.
 */
package com.beltedex.custom.entity;

public class Phone {
    /**
     * Every field starts null and is set only from outside this class.
     */
    public String category_name;              
    public String id;       //款式Id                                      
    public String pictureUrl;                                              
    public String stylename;//名称                                         
    /**
     * The price is stored as a string, so it must be parsed before any comparison or sum.
     */
    public String money;      //价格                                       
    public String category_id;                                            
    /**
     * The accessors do nothing beyond reading and writing the public fields, so either form of
     * access gives the same values.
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
