/*
 * Shows the user-manual screen: onCreate sets the layout, then initView writes the title and
 * initEvent wires the top bar's return button to this activity's onClick, which closes the screen.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrezo.hrcht5125.R;

public class UserManualActivity extends Activity implements View.OnClickListener{

    private TextView mTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermanual);
        // initView and initEvent must run after setContentView, because both look up views in that
        // layout.
        initView();
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.top_bar_return).setOnClickListener(this);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.top_bar_title_text);
        mTitle.setText(getText(R.string.more_manual));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_bar_return:
                finish();
                break;
        }
    }
}
