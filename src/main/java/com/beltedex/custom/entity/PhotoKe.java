/*
 * Holds one photo option: material id and name, colour id and name, price and price_id, all
 * strings that stay null until set. The price is kept as text; nothing here converts it to a
 * number.
 */
package com.beltedex.custom.entity;

/** 一条相册款式（材质、颜色、价格） */
public class PhotoKe {
    private String stuff_id, stuff_name, color_id, color_name, price, price_id;

    public String getStuff_id() { return stuff_id; }
    public void setStuff_id(String stuff_id) { this.stuff_id = stuff_id; }
    public void setStuff_name(String stuff_name) { this.stuff_name = stuff_name; }
    public String getColor_id() { return color_id; }
    public void setColor_id(String color_id) { this.color_id = color_id; }
    public void setColor_name(String color_name) { this.color_name = color_name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getPrice_id() { return price_id; }
    public void setPrice_id(String price_id) { this.price_id = price_id; }
}
