/*
 * Holds one ranking row's position, name and number as strings, so ordering by position or number
 * must parse them first.
 */
package com.beltedex.custom.entity;

/** 排行榜的一行 */
public class RankItem {
    private String position, name, num;

    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
}
