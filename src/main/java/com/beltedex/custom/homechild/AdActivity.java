/*
 * Shows one ad's title, text and image, looked up by the "img_id" extra. initView reads the id and
 * starts AdContentTask only when the id is non-empty. The task shows the loading dialog, fetches
 * JSON in the background into reTitle, reContent and reImgUrl, then dismisses the dialog and fills
 * the views. Only the back button responds to clicks; the other listeners do nothing.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltedex.custom.R;
import com.beltedex.custom.loopj.image.SmartImageView;
import com.beltedex.custom.toolmanage.InterManage;

import org.json.JSONException;
import org.json.JSONObject;
import com.beltedex.custom.control.AppGlobal;

/**
 * 
 * 点击广告图片后的效果
 * 
 */
public class AdActivity extends Activity implements View.OnClickListener {

    /** 标题 */
    private TextView title;
    /** 内容 */
    private TextView content;
    /** 广告图片 */
    private SmartImageView image;
    /** 返回 */
    private ImageButton back;

    /** 图片ID */
    private String img_id;
    /** 返回后的标题 */
    private String reTitle;
    /** 返回后的内容 */
    private String reContent;
    /** 返回后的图片连接 */
    private String reImgUrl;

    /**
     * Holds the loading dialog. dismissDialog must only run after showLoadDialog has set it.
     */
    private Dialog dg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.ad_content);
	initView();
    }

    private void initView() {
	title = (TextView) findViewById(R.id.ad_content_title);
	content = (TextView) findViewById(R.id.ad_content_text);
	image = (SmartImageView) findViewById(R.id.ad_content_img);
	back = (ImageButton) findViewById(R.id.ad_content_back);

	// getExtras() must return extras here. A missing "img_id" key gives null, and then no task is
	// started.
	img_id = getIntent().getExtras().getString("img_id");
	System.out.println(img_id);
	title.setOnClickListener(this);
	content.setOnClickListener(this);
	image.setOnClickListener(this);
	back.setOnClickListener(this);
	Log.i("liming", ">>>>>>>>>img_id" + img_id);

	// With an empty id no task runs, so the dialog never opens and the views keep their layout
	// defaults.
	if (!TextUtils.isEmpty(img_id)) {
	    new AdContentTask().execute(img_id);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ad_content_back:
	    this.finish();
	    break;
	}
    }

    private void showLoadDialog(String content) {
	dg = new Dialog(this, R.style.LoadingDialog);
	dg.setContentView(R.layout.dialog_loading);
	dg.setCancelable(true);

	TextView tv = (TextView) dg.findViewById(R.id.text);
	tv.setText(content);

	dg.show();
    }

    private void dismissDialog() {
	dg.dismiss();
    }

    class AdContentTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    showLoadDialog("数据加载中...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
	    if (TextUtils.isEmpty(img_id)) {
		return false;
	    } else {
		JSONObject js = InterManage.shopAdContent(img_id);
		try {
		    // Each cast needs a string value. A missing key throws JSONException, which is caught,
		    // and the fields read so far stay set.
		    reTitle = (String) js.get("title");
		    reContent = (String) js.get("content");
		    reImgUrl = (String) js.get("img_url");
		    Log.i("liming", ">title" + reTitle);
		    Log.i("liming", ">content" + reContent);
		    Log.i("liming", ">img_url" + reImgUrl);
		    if (TextUtils.isEmpty(reTitle) && TextUtils.isEmpty(reContent)
			    && TextUtils.isEmpty(reImgUrl)) {
			return true;
		    } else {
			return false;
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	    return false;
	}

	/**
	 * The Boolean result is ignored; the views take whatever the fields hold, possibly null.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
	    super.onPostExecute(result);
	    dismissDialog();
	    title.setText(reTitle);
	    // The image URL is SERVER_IP followed by the img_url path from the response.
	    image.setImageUrl(AppGlobal.SERVER_IP + reImgUrl);
	    content.setText(reContent);
	}
    }
}
