/*
 * Stores an id and a name as strings and two image resource ids as ints, which stay 0 until set.
 */
package com.beltedex.custom.entity;

/** 一种颜色：id、名称、普通图片和选中时的图片 */
public class Color {
    private String id, name;
    private int resourceId, resourceId2;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public int getResourceId() { return resourceId; }
    public void setResourceId(int resourceId) { this.resourceId = resourceId; }
    public void setResourceId2(int resourceId2) { this.resourceId2 = resourceId2; }
}
