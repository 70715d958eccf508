/*
 * Shows the installed version name and lets the user start a manual update check through the Umeng
 * update agent, using checkState to block a second check while one is pending. The bottom bar
 * returns a result code of 1, 2 or 3 to the caller and closes.
 */
package com.beltedex.custom.mechild;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltedex.custom.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 个人中心子面板---我的版本
 */
public class Me_MyVersion extends Activity {
	/**
	 * 1 means idle, and a tap starts a check; 2 means a check is running or has ended without a
	 * reset, and taps are ignored.
	 */
	int checkState=1;
	/**
	 * 生命周期函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_myversion);
		PackageManager manager;
		manager = this.getPackageManager();
		try {
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		String version = info.versionName;
		TextView txt=(TextView)this.findViewById(R.id.txt);
		txt.setText("当前版本"+version);
		
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the version text keeps whatever the layout sets.
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回按钮监听函数
	 * @param v v
	 */
	public void back(View v){
		this.finish();
	}
	public void up(final View view){
		if(checkState==1){
			checkState=2;
			((Button)view).setText("正在检查");
			UmengUpdateAgent.setUpdateAutoPopup(false);//关闭自动弹出更新
			UmengUpdateAgent.setUpdateOnlyWifi(false); //非wifi环境下也检查更新
			// The listener needs the activity as context for its toasts and the update dialog.
			final Me_MyVersion version=this;
			
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			    @Override
			    public void onUpdateReturned(int updateStatus,
			            UpdateResponse updateInfo) {
			        // Status 0 and 3 reset checkState to 1 so the user can check again. After 1 or 2 it
			        // stays 2 and later taps are ignored.
			        switch (updateStatus) {
			        case 0: // has update
			        	UmengUpdateAgent.showUpdateDialog(version, updateInfo);
			        	((Button)view).setText("检查更新");
			        	checkState=1;
			            break;
			        case 1: // has no update
			        	Toast.makeText(version, "没有更新", Toast.LENGTH_SHORT).show();
			        	((Button)view).setText("已经是最新版本");
			            break;
			        case 2: // none wifi
			        	Toast.makeText(version, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
			            break;
			        case 3: // time out
			        	Toast.makeText(version, "超时", Toast.LENGTH_SHORT).show();
			        	((Button)view).setText("检查更新");
			        	checkState=1;
			            break;
			        }
			    }
			});
			// The listener is registered before this call so the result reaches it; with auto
			// popup off, case 0 shows the dialog itself.
			UmengUpdateAgent.update(this);	
		}
	}
	/**
	 * 底部导航栏监听
	 * @param v v
	 */
	public void homeClick(View v){
		// An id other than the three tabs finishes without setting a result code.
		switch(v.getId()){
		case R.id.home:
			this.setResult(1);
			break;
		case R.id.design:
			this.setResult(2);
			break;
		case R.id.shop:
			this.setResult(3);
			break;
		}
		this.finish();
	}
}
