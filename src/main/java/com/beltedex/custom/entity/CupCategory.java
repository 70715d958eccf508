package com.beltedex.custom.entity;

/** 水杯分类：与 Category 相同 */
public class CupCategory extends Category {
}
