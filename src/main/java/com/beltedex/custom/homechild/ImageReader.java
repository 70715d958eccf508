/*
 * Shows one image full screen and closes when it is tapped. A bitmap left in AppGlobal.cacheBitmap
 * takes precedence; otherwise the image is loaded from the "url" extra. onDestroy clears that
 * shared cache so the next viewer does not reuse it.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.beltedex.custom.R;
import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.loopj.image.SmartImageView;

/*
 * 查看图片界面
 */
public class ImageReader extends Activity {
	SmartImageView imageView;
	Bitmap bm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagereader);
		imageView = (SmartImageView) findViewById(R.id.imgView);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		if (AppGlobal.cacheBitmap != null) {
			bm = AppGlobal.cacheBitmap;
		}else{
			String url = getIntent().getExtras().getString("url");
			// Loaded on the view's own threads and shown when it arrives.
			imageView.setImageUrl(url);
		}
		// Only the cached-bitmap path sets bm, so the URL path passes null here.
		imageView.setImageBitmap(bm);
	}
	@Override
	protected void onDestroy() {
		imageView.setImageBitmap(null);
		AppGlobal.cacheBitmap = null;
		super.onDestroy();
	}
}
