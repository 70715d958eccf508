/*
 * Holds the settings of one custom design: image height and width, plus three string fields that
 * include the category_id type code. It can be built empty and filled through setters, or filled
 * at once by the five-argument constructor.
 */
package com.beltedex.custom.entity;

public class MyDesign {
    /**高*/
    private int img_height;
    /**宽*/
    private int img_width;
    /**用户信息*/
    private String custom_exist;
    /**背景图*/
    private String   custom_sales;
    /**自定义类型,1杯子,2相册,3照片,4手机壳*/
    private String category_id;
    /**
     * Leaves both sizes at 0 and all three strings null.
     */
    public MyDesign(){
        super();
    }
    /**
     * Arguments take height before width, the reverse of the usual order, so check the order at
     * each call site.
     */
    public MyDesign(int img_height,int img_width,String custom_exist,String custom_sales,String category_id){
        super();
        this.img_height = img_height;
        this.img_width = img_width;
        this.custom_exist = custom_exist;
        this.custom_sales = custom_sales;
        this.category_id = category_id;
    }
    public int getImg_height() {
            return img_height;
    }
    public void setImg_height(int img_height) {
            this.img_height = img_height;
    }
    public int getImg_width() {
            return img_width;
    }
    public void setImg_width(int img_width) {
            this.img_width = img_width;
    }
    public String getCustom_exist() {
            return custom_exist;
    }
    public void setCustom_exist(String custom_exist) {
            this.custom_exist = custom_exist;
    }
    public String getCustom_sales() {
            return custom_sales;
    }
    public void setCustom_sales(String custom_sales) {
            this.custom_sales = custom_sales;
    }
    public String getCategory_id() {
            return category_id;
    }
    public void setCategory_id(String category_id) {
            this.category_id = category_id;
    }
}
