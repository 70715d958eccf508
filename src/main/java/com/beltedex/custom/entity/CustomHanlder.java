package com.beltedex.custom.entity;

import android.content.Context;

public class CustomHanlder {
    public Context context;

    /**
     * This is a void method, not a constructor. new CustomHanlder() leaves context null until this
     * is called.
     */
    public void CusomHnadler(Context context){
        this.context = context;
    }
}
