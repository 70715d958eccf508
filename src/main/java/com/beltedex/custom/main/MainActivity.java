/*
 * Startup screen that restores the saved shopping cart, logs in on a worker thread and then opens
 * either the home screen or the guide screen. The login runs with stored credentials, or as a
 * guest when none are stored. The worker thread only posts messages to the handler field, and all
 * navigation happens in that handler. Message 2 carries an optional toast text and the login day,
 * and message 3 marks the first launch as done before opening the guide. The "oneLoad" preference
 * decides which screen comes next.
 */
package com.beltedex.custom.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {


    /**
     * Created on the main thread while the activity is constructed, so its messages are handled on
     * that thread; the toasts, startActivity and finish calls rely on this.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    String mg=msg.getData().getString("msg");
                    if(mg!=null){
                        AppGlobal.showToast(MainActivity.this.getApplicationContext(), mg, Toast.LENGTH_SHORT);
                    }
                    // firstLoad becomes "1" only after message 3 has run once, so every later
                    // launch goes straight to HomeActivity. On the first launch the empty default
                    // sends control to the delayed branch.
                    SharedPreferences spone=getSharedPreferences("oneLoad", MODE_PRIVATE);
                    String first = spone.getString("firstLoad", "");
                    final String day=msg.getData().getString("day");
                    if (first.equals("1")){
                        Intent ist=new Intent(getApplicationContext(), HomeActivity.class);
                        // isDrawGb is set by the login thread when check_flag is "1", and in that
                        // case no loginOk extra is passed. day is null when the login was refused
                        // or the network failed.
                        if(!AppGlobal.isDrawGb){
                            ist.putExtra("loginOk",day);
                        }
                        System.out.println("传："+"-----------"+msg.getData().getString("day"));
                        MainActivity.this.startActivity(ist);
                        MainActivity.this.finish();
                    }else{
                        // The guide screen opens 1.5 seconds later through message 3, which
                        // carries the day under the loginOk key.
                        new Thread(){
                            public void run(){
                                try {
                                    sleep(1500);
                                    Message msg=Message.obtain();
                                    msg.what=3;
                                    msg.getData().putString("loginOk", day);
                                    handler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                case 3:
                    // Committing firstLoad before leaving makes the next launch take the
                    // HomeActivity branch of message 2.
                    SharedPreferences sp=getSharedPreferences("oneLoad", MODE_PRIVATE);
                    SharedPreferences.Editor et=sp.edit();
                    et.putString("firstLoad", "1");
                    et.commit();
                    final String day2=msg.getData().getString("loginOk");
                    Intent ist=new Intent(getApplicationContext(), LeadActivity.class);
                    ist.putExtra("loginOk", day2);
                    if(!AppGlobal.isDrawGb){
                        ist.putExtra("loginOk", day2);
                    }
                    MainActivity.this.startActivity(ist);
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // cids holds comma-separated entries, each split on @. Every entry needs at least three
        // parts or indexing throws, and parts after the third are dropped. For example,
        // "a@b@c@d,e@f@g" adds "a@b@c" and "e@f@g".
        SharedPreferences spcar=MainActivity.this.getSharedPreferences("shop_car", MODE_PRIVATE);
        final String shopc=spcar.getString("cids", "");
        System.out.println(shopc);
        if(!shopc.equals("")){
            String[] shop=shopc.split(",");
            for(int i=0;i<shop.length;i++){
                String[] shops=shop[i].split("@");
                AppGlobal.shopCarList.add(shops[0]+"@"+shops[1]+"@"+shops[2]);
            }
        }

        // An empty stored user name makes the login fall back to the guest account.
        SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
        final String name=sp.getString("uname", "");
        final String pwd=sp.getString("pwd", "");
        new Thread(){
            public void run(){
                JSONObject jb;
                if(!name.equals("")){
                    jb=InterManage.login(name, pwd);
                }else{
                    jb=InterManage.login("游客", "111");
                }

                // A null reply counts as a network failure. After a one-second pause, message 2
                // shows the error toast and navigation continues without a day.
                if(jb==null){
                    Message msg=Message.obtain();
                    msg.getData().putString("msg", "网络异常,请检查网络状况");
                    msg.what=2;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }else{
                    try {
                        // Status "1" posts the login day; any other status (a refused stored
                        // login) still routes onward, not logged in.
                        if(jb.getString("status").equals("1")){
                            Message msg=Message.obtain();
                            // The raw check_flag value is kept in drawGb. Only "1" turns isDrawGb
                            // on, and nothing here turns it off.
                            AppGlobal.drawGb=jb.getString("check_flag");
                            if(AppGlobal.drawGb.equals("1")){
                                AppGlobal.isDrawGb=true;
                            }
                            ((CusAppliction)getApplicationContext()).setUid(jb.getString("customer_id"));
                            msg.what=2;
                            // login_day becomes the day that message 2 forwards to the next
                            // screen.
                            msg.getData().putString("day", jb.getString("login_day"));
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();

    }

}
