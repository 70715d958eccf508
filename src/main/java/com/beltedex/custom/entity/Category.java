/*
 * Stores an id and a display name as strings; CupCategory and PhotoCategory extend it without
 * changes.
 */
package com.beltedex.custom.entity;

/** 分类：id 与名称；列表里显示名称（型号、水杯、相册分类共用） */
public class Category {
    private String category, category_name;

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }

    /**
     * Returns null while category_name has not been set.
     */
    @Override
    public String toString() { return category_name; }
}
