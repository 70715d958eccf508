/*
 * Holds a style's id and name as strings and its image as an int resource id, which is 0 until
 * set.
 */
package com.beltedex.custom.entity;

/** 一个款式：id、名称和图片资源（方法名 Resouce 按调用处拼写） */
public class Style {
    private String id, name;
    private int resourceId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getResourceId() { return resourceId; }
    public void setResourceId(int resourceId) { this.resourceId = resourceId; }
}
