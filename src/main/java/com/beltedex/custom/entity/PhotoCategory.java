package com.beltedex.custom.entity;

/** 相册分类：与 Category 相同 */
public class PhotoCategory extends Category {
}
