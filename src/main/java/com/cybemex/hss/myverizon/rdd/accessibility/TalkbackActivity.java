/*
 * Shows a yes/no popup whose message depends on the boolean "talkback" extra. Yes opens the system
 * accessibility settings and closes the popup, and No only closes it.
 */
package com.cybemex.hss.myverizon.rdd.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutRes;
import unnamed.StringRes;
import unnamed.ViewIds2;

public class TalkbackActivity extends Activity {
    public RoundRectButton noButton;
    public RoundRectButton yesButton;

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        TextView textView;
        int id;
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(1);
        setContentView(LayoutRes.talkback_popup_1);
        // The extra defaults to true, so a launch without it shows the main message, and only an
        // explicit false selects the alternate text.
        if (getIntent().getBooleanExtra("talkback", true)) {
            textView = (TextView) findViewById(ViewIds2.tbTitle);
            id = StringRes.tb_message_1;
        } else {
            textView = (TextView) findViewById(ViewIds2.tbTitle);
            id = StringRes.tb_message_1_alt;
        }
        textView.setText(getResources().getString(id));
        this.yesButton = (RoundRectButton) findViewById(ViewIds2.btn_right);
        this.noButton = (RoundRectButton) findViewById(ViewIds2.btn_left);
        this.yesButton.setText("Yes");
        this.noButton.setText("No");
        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                TalkbackActivity.this.finish();
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Opens the platform's accessibility settings screen by its action string, then
                // finishes so that backing out of settings does not return to this popup.
                TalkbackActivity.this.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                TalkbackActivity.this.finish();
            }
        });
    }
}
