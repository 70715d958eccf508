/*
 * Holds a price range as two floats; toString gives its label, which is the all-amounts text when
 * begin is 0 and "￥begin - ￥end" otherwise.
 */
package com.beltedex.custom.entity;

public class Money {
    public float begin = 0;
    public float end = 0;
    public Money(float begin,float end){
        this.begin = begin;
        this.end = end;
    }
    @Override
    public String toString(){
        if(begin == 0)
            return "全部金额";
        else if(begin == 0 && end == 0)
            return "全部价格";
        else
            return "￥" + begin+" - ￥" + end;
    }
}
