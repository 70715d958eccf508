/*
 * Fetches and shows the current user's friend counts and ranking. onCreate shows a loading dialog,
 * then starts a background thread that calls InterManage.selectOwe with the application's uid. The
 * thread stores a non-null reply in the shared json field and posts what 1, or posts what 2 with
 * an error text. The handler fills the text views from the keys refer1, refer2, rate and rank, and
 * closes the dialog.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.control.CusAppliction;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;

public class OweSelect extends Activity{
	JSONObject json ;
	Dialog dg ;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. What 1 means json holds a reply; what 2 carries the text to show under the key "msg".
	 */
	Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**查询成功：界面填充数据*/
			case 1:
				// A missing key throws JSONException and skips the remaining fields, but the
				// dialog below still closes.
				try {
					((TextView)findViewById(R.id.firend1)).setText(json.getString("refer1"));
					((TextView)findViewById(R.id.firend2)).setText(json.getString("refer2"));
					((TextView)findViewById(R.id.firend3yon)).setText(json.getInt("rate")+"%");
					((TextView)findViewById(R.id.firend4)).setText("      您拥有了"+json.getString("refer1")+"个一级好友，击败了魔漫定制平台"+
					json.getString("rank")+"%的人，继续加油哦!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dg.dismiss();
				break;
				/**查询失败*/
			case 2:
				dg.dismiss();
				AppGlobal.showToast(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.owe_select);
	dg = new Dialog(this, R.style.LoadingDialog);
	dg.setContentView(R.layout.dialog_loading);
	// Not cancelable, so it closes only when the handler gets what 1 or 2, or at onDestroy.
	dg.setCancelable(false);
	((TextView) dg.findViewById(R.id.text)).setText("正在获取...");
	dg.show();
	new Thread(){
		public void run() {
			// The network call runs off the UI thread; a null reply is the only failure case this
			// code checks.
			JSONObject jb = InterManage.selectOwe(((CusAppliction)getApplication()).getUid());
			Message msg = new Message();
			if(jb == null){
				msg.getData().putString("msg", "网络错误");
				msg.what = 2;
			}else{
				// json is set before sendMessage, so the handler reads the reply this thread
				// stored.
				json = jb;
				msg.what = 1;
			}
			handle.sendMessage(msg);
		}
	}.start();
}
  
  public void back(View view){
	  finish();
  }

  @Override
  protected void onDestroy() {
	  // Closed with the screen, so a reply still on its way leaves no dialog on a dead window.
	  dg.dismiss();
	  super.onDestroy();
  }
  
}
