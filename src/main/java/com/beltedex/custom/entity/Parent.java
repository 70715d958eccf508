/*
 * Holds an id and a name fixed at construction; toString returns the name.
 */
package com.beltedex.custom.entity;

/** 定制大类（手机 / 相册 / 水杯）：id 与名称；列表里显示名称 */
public class Parent {
    private final String id, name;

    public Parent(String id, String name) { this.id = id; this.name = name; }
    public String getId() { return id; }
    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
