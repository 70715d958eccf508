package com.beltedex.custom.entity;

import android.content.Context;

public class CustomHanlder {
    public Context context;

    /**
     * new CustomHanlder() leaves context null until this is called.
     */
    public void setContext(Context context){
        this.context = context;
    }
}
