/*
 * Shows one announcement from the "title", "time" and "content" extras, which
 * AnnouncementListActivity puts in when an item is clicked; the back button finishes.
 */
package com.beltedex.custom.homechild;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltedex.custom.R;

/**
 * 
 * 信息的详细信息
 * 
 */
public class AnnouncementActivity extends Activity implements View.OnClickListener {

    /** 标题 */
    private String title;
    /** 内容 */
    private String content;
    /** 时间 */
    private String time;

    private TextView announcement_title;
    private TextView announcement_content;
    private TextView announcement_time;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement);
        back = (ImageButton) findViewById(R.id.announcement_btnback);
        back.setOnClickListener(this);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time"); 
        content = getIntent().getStringExtra("content");

        announcement_title = (TextView) findViewById(R.id.announcement_title);
        announcement_content = (TextView) findViewById(R.id.announcement_content);
        announcement_time = (TextView) findViewById(R.id.announcement_time);

        announcement_title.setText(title);
        // Two tabs indent the first line. A missing extra shows as "\t\tnull" through string
        // concatenation.
        announcement_content.setText("\t\t"+content);
        announcement_time.setText(time);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.announcement_btnback:
            finish();
            break;

        default:
            break;
        }

    }

}
