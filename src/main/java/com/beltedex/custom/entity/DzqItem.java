/*
 * Holds one coupon's creation time, discount, state and code as strings; none are parsed or
 * checked here.
 */
package com.beltedex.custom.entity;

/** 一张订制券 */
public class DzqItem {
    private String create_time, discount, state, code;

    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
