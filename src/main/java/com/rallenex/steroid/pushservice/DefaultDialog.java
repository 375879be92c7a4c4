/*
 * Shows a prompt that asks the user to make this app the default home screen, with part of its
 * text set in bold. The confirm button hands off to DefaultHome.handleLauncherAppSetting and
 * closes the prompt. The cross button sends the user to the home screen and closes it. Back
 * presses are swallowed, so only these two buttons dismiss the prompt.
 */
package com.rallenex.steroid.pushservice;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.rallenex.common.CustomLog;
import com.rallenex.steroid.SteroidUtilities;
import com.steroid.launcher.R;

public class DefaultDialog extends Activity {
    private static final String TAG = "DefaultDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomLog.stdefault(TAG, "Dialog onCreate");
        setContentView(R.layout.default_launcher_prompt_view);
        TextView content = (TextView) findViewById(R.id.set_as_default_content);
        String title = getResources().getString(R.string.reset_def_launcher_dialog_content);
        SpannableStringBuilder sb = new SpannableStringBuilder(title);

        // The bold span covers characters 4 through 10, since its end of 11 is exclusive, so the
        // string needs more than 11 characters; a shorter string leaves the text that the layout
        // sets.
        if(sb != null && sb.length() > 11) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), 4, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(sb);
        }

        findViewById(R.id.set_as_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomLog.stdefault(TAG, "Dialog OK clicked");
                // handleLauncherAppSetting does nothing when this package already wins the home
                // intent, but the prompt finishes either way.
                DefaultHome.getInstance().handleLauncherAppSetting(DefaultDialog.this);
                finish();
            }
        });
        findViewById(R.id.dialog_cross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Closing with the cross skips the launcher choice entirely and only returns
                    // the user home.
                    SteroidUtilities.goToHomeScreen(DefaultDialog.this);
                    finish();
                }
            });
    }

    @Override
    public void onBackPressed() {
        // An empty override consumes the back press, so the prompt can't be dismissed this way.
        return;
    }
}
