/*
 * Pairs an image already decoded into a Bitmap with a work's category, author nickname, like count
 * and id as strings.
 */
package com.beltedex.custom.entity;

import android.graphics.Bitmap;

/** 首页推荐的一件作品：图片、分类、作者、点赞数和作品 id */
public class HomeItem {
    /**
     * The Bitmap is kept by reference, so it stays in memory for as long as this item is held.
     */
    private Bitmap bitmap;
    private String categoryName, nickName, good, id;

    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getGood() { return good; }
    public void setGood(String good) { this.good = good; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
