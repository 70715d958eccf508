/*
 * Links a category, material and colour to a price_id, a price and a template image (URL and
 * title). Everything is a string, null until set, stored exactly as given. Unlike the cup and
 * photo records, it carries no category name.
 */
package com.beltedex.custom.entity;

/** 手机壳模板的一条价格记录 */
public class PhoneListModle {
    private String price_id, category_id, stuff_id, color_id, price, img_url, img_title;

    public void setPrice_id(String price_id) { this.price_id = price_id; }
    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }
    public String getStuff_id() { return stuff_id; }
    public void setStuff_id(String stuff_id) { this.stuff_id = stuff_id; }
    public void setColor_id(String color_id) { this.color_id = color_id; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getImg_url() { return img_url; }
    public void setImg_url(String img_url) { this.img_url = img_url; }
    public String getImg_title() { return img_title; }
    public void setImg_title(String img_title) { this.img_title = img_title; }
}
