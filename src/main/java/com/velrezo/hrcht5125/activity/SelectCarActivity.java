/*
 * Shows three selectable car-series images, remembers which one was tapped, and saves that choice
 * when the matching "next" button is pressed. Tapping an image sets catStyle to "01", "02" or "03"
 * and calls its selectCarNN helper. That helper marks the image pressed, sets the other two to
 * normal, and shows only the image's own next button. A next tap passes the stored catStyle to
 * goHome, which saves it and clears the first-launch flag in the shared preferences, then starts
 * FaceBookStartActivity and finishes. A touch listener on the scroll view hides a "more" hint and
 * shows a toast once the content is scrolled to its end.
 */
package com.velrezo.hrcht5125.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrezo.hrcht5125.R;
import com.velrezo.hrcht5125.user.FaceBookStartActivity;
import com.velrezo.hrcht5125.utility.Constants;
import com.velrezo.hrcht5125.utility.MyApplication;

/**
 * 选择车系界面的活动页面
 */

public class SelectCarActivity extends Activity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mSelectCar01, mSelectCar02, mSelectCar03;
    private ScrollView mScrollView;
    /**
     * Set only inside the touch listener and reset in the same pass, so it never carries a value
     * from one touch to the next.
     */
    private boolean isBottom = false;

    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    /**
     * Holds the code of the last tapped series; it is null until an image has been tapped.
     */
    private String catStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        // Keeps the display awake while this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        initEvent();
    }

    private void initView() {
        // The return arrow is made invisible, so the top bar offers no back control on this
        // screen.
        findViewById(R.id.top_bar_return).setVisibility(View.INVISIBLE);
        mTitle = (TextView) findViewById(R.id.top_bar_title_text);
        mSelectCar01 = (ImageView) findViewById(R.id.select_car_01);
        mSelectCar02 = (ImageView) findViewById(R.id.select_car_02);

        mSelectCar03 = (ImageView) findViewById(R.id.select_car_03);

        mScrollView = (ScrollView) findViewById(R.id.select_car_scroll);
    }

    private void initEvent() {
        // Uses the application-wide preferences instance, so goHome writes into the same store
        // that MyApplication exposes to the rest of the app.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();

        String exchange = getResources().getString(R.string.select_car_title);
        // The title string is parsed as HTML, so any markup inside the resource is rendered as
        // styling rather than shown as text.
        mTitle.setText(Html.fromHtml(exchange));

        mSelectCar01.setOnClickListener(this);
        mSelectCar02.setOnClickListener(this);
        mSelectCar03.setOnClickListener(this);
        findViewById(R.id.select_car01_next).setOnClickListener(this);
        findViewById(R.id.select_car02_next).setOnClickListener(this);
        findViewById(R.id.select_car03_next).setOnClickListener(this);

        // Only ACTION_UP is examined, so the bottom check runs once each time the finger lifts,
        // not on every move.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        View view = mScrollView.getChildAt(0);
                        int measuredHeight = view.getMeasuredHeight();
                        int scrollY = mScrollView.getScrollY();
                        int height = mScrollView.getHeight();
                        // The content counts as fully scrolled when its height is no more than the
                        // scroll offset plus the visible height. For example, with 2000 px of
                        // content, an 800 px viewport and scrollY 1200, 2000 <= 2000, so the hint
                        // is hidden and the toast shows.
                        if (measuredHeight <= scrollY + height) {
                            isBottom = true;
                        }
                        if (isBottom) {
                            isBottom = false;
                            findViewById(R.id.select_car_more).setVisibility(View.INVISIBLE);
                            Toast.makeText(SelectCarActivity.this, R.string.slipped_bottom, Toast.LENGTH_SHORT).show();
                        }else{
                            findViewById(R.id.select_car_more).setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still performs
                // its normal scrolling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Image taps only record and highlight a choice, and the next-button taps commit it. Each
        // next button is visible only after its own image was tapped.
        switch (view.getId()) {
            case R.id.select_car_01:
                catStyle = "01";
                selectCar01();
                break;
            case R.id.select_car01_next:
                // Every next button commits whatever catStyle was last set, rather than a value
                // fixed to that button.
                goHome(catStyle);
                break;

            case R.id.select_car_02:
                catStyle = "02";
                selectCar02();
                break;
            case R.id.select_car02_next:
                goHome(catStyle);
                break;

            case R.id.select_car_03:
                catStyle = "03";
                selectCar03();
                break;
            case R.id.select_car03_next:
                goHome(catStyle);
                break;
        }
    }

    private void goHome(String catStyle) {
        // Writes the first-launch flag and the chosen series in one edit. commit() writes
        // synchronously, so both values are stored before the next activity starts.
        mEditor.putBoolean("first_launching", false);
        mEditor.putString(Constants.PREFERENCES_CAR_STYLE, catStyle);
        mEditor.commit();

        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing FaceBookStartActivity
        // in the task. The finish() that follows drops this screen, so Back does not return to it.
        startActivity(new Intent(SelectCarActivity.this, FaceBookStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        finish();
    }

    /**
     * The three selectCar helpers follow the same pattern, one per index: show only that index's
     * next button and move the pressed image onto that index's item.
     */
    private void selectCar01() {
        findViewById(R.id.select_car01_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);

        mSelectCar01.setImageResource(R.mipmap.select_car_press);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
    }

    private void selectCar02() {
        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.VISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.INVISIBLE);

        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_press);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
    }

    private void selectCar03() {
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_press);

        findViewById(R.id.select_car01_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car02_next).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_car03_next).setVisibility(View.VISIBLE);
    }

}
