/*
 * Data holder for one cup style in a listing, whose public fields can be read directly or through
 * the matching getters and setters.
 */
package com.beltedex.custom.entity;

public class Cup {
    /**
     * Every field starts null, and nothing here checks or fills them.
     */
    public String category_name;              
    public String id;       //款式Id                                      
    public String pictureUrl;                                              
    public String stylename;//名称                                         
    /**
     * The price is kept as text, so callers must parse it before doing any arithmetic.
     */
    public String money;      //价格                                       
    public String category_id;                                            
    /**
     * The getters and setters only read and write the public fields, so direct field access
     * behaves the same.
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
