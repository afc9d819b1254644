/*
 * Gives its subclasses a shared custom action bar. onCreate fixes the screen orientation from the
 * portrait_only resource flag and replaces the bar's own home and title views with an inflated
 * layout. It then keeps references to that layout's left button and title text view. Subclasses
 * must let super.onCreate run before calling changeLeftButtonState or setActionBarTitleText,
 * because those fields stay null until then. The left button's text doubles as its mode: a label
 * means back, and empty text means an icon that does nothing when tapped. The right button always
 * routes through the overridable onRightButtonClicked.
 */
package com.obbedor.Activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedor.R;
import com.obbedor.services.BEUtils;
import com.obbedor.utility.UIUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Chooses what changeLeftButtonState draws: the back label, or a user or home icon with no
     * label.
     */
    public enum LeftButtonState {
        eLeftButtonState_UserIconOnly,
        eLeftButtonState_Back
    }

    private LeftButtonState mCurrentLeftButtonState = LeftButtonState.eLeftButtonState_UserIconOnly;
    private Button mActionBarLeftButton = null;
    private TextView mActionBarTitleTextView = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // portrait_only is a resource boolean, so resource qualifiers can give portrait on one
        // class of device and landscape on another; every layout branch below reads the same flag.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        LayoutInflater theInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the action bar hosts it through setCustomView below.
        View theLayout = theInflater.inflate(R.layout.activity_base, null);
        // Requires a theme that provides a support action bar; without one getSupportActionBar
        // returns null and the next calls would fail.
        ActionBar theActionBar = getSupportActionBar();
        // Home, up and the default title are all switched off so that only the custom layout shows
        // in the bar.
        theActionBar.setDisplayHomeAsUpEnabled(false);
        theActionBar.setDisplayShowHomeEnabled(false);
        theActionBar.setDisplayShowCustomEnabled(true);
        theActionBar.setDisplayShowTitleEnabled(false);
        theActionBar.setCustomView(theLayout);

        mActionBarLeftButton = (Button) theLayout.findViewById(R.id.action_bar_left_button);
        mActionBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //the left button acts as back only when it shows a label
                if (!mActionBarLeftButton.getText().toString().isEmpty()) {
                    BaseActivity.this.onBackPressed();
                }
            }
        });
        Button theRightButton = (Button) theLayout.findViewById(R.id.action_bar_right_button);
        theRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridable hook rather than acting directly, so subclasses can
                // change what the right button does.
                onRightButtonClicked();
            }
        });
        mActionBarTitleTextView = (TextView) theLayout.findViewById(R.id.action_bar_title_text_view);
    }

    //Based on the requested left button state, either a back button is displayed or Home button.
    protected void changeLeftButtonState(LeftButtonState inLeftButtonState) {
        // Back state: the button gets a label and a background, and margins on all four sides. In
        // portrait the margins are 10dp converted to pixels by BEUtils.dipToPixels; otherwise they
        // come from two dimension resources.
        if (inLeftButtonState == LeftButtonState.eLeftButtonState_Back) {
            mActionBarLeftButton.setText(R.string.action_bar_left_button_label);
            mActionBarLeftButton.setTextColor(getResources().getColor(R.color.white));
            int theVerticalMargin = 0;
            int theHorizontalMargin = 0;
            if (getResources().getBoolean(R.bool.portrait_only)) {
                mActionBarLeftButton.setBackgroundResource(R.drawable.back_button);
                theVerticalMargin = (int) BEUtils.dipToPixels(this, 10);
                theHorizontalMargin = theVerticalMargin;
            } else {
                mActionBarLeftButton.setBackgroundResource(R.drawable.normal_yellow_button_shape);
                // getDimension already gives pixels.
                theVerticalMargin = (int) getResources().getDimension(R.dimen.vertical_margin_between_baseLayout);
                theHorizontalMargin = (int) getResources().getDimension(R.dimen.horizontal_margin_between_baseLayout);
            }

            // Fresh params carry no RelativeLayout rules, so after this call the button's place
            // comes only from its margins and the parent's defaults.
            RelativeLayout.LayoutParams theParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            theParams.bottomMargin = theParams.topMargin = theVerticalMargin;
            theParams.leftMargin = theParams.rightMargin = theHorizontalMargin;
            mActionBarLeftButton.setLayoutParams(theParams);
        } else { //user button is displayed.
            // The empty text is what the click listener in onCreate checks, so clearing it also
            // turns the back action off.
            mActionBarLeftButton.setText("");

            if (getResources().getBoolean(R.bool.portrait_only)) {
                mActionBarLeftButton.setBackgroundResource(R.drawable.user);

                // Unlike the back branch, the existing params are edited in place, so only the
                // width changes: 40dp in portrait and 50dp otherwise.
                ViewGroup.LayoutParams params = mActionBarLeftButton.getLayoutParams();
                params.width = (int) BEUtils.dipToPixels(this, 40);
            } else {
                mActionBarLeftButton.setBackgroundResource(R.drawable.homescreen_icon);

                ViewGroup.LayoutParams params = mActionBarLeftButton.getLayoutParams();
                params.width = (int) BEUtils.dipToPixels(this, 50);
            }
        }
    }

    //set the action bar title
    protected void setActionBarTitleText(String inText) {
        // In portrait, titles shorter than 24 characters get the large size and longer ones the
        // normal size. For example, a 23-character title is large and a 24-character one is
        // normal. Otherwise the title is always extra large. inText must not be null here, because
        // length() is called on it.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            if (inText.length() < 24) {
                mActionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.control_text_size_large));
                mActionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                mActionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.control_text_size_normal));
                mActionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            mActionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.control_text_size_xtra_large));
            mActionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        mActionBarTitleTextView.setText(inText);
    }

    //do on the right button click.
    protected void onRightButtonClicked() {
        // By default the right button logs the user out through UIUtils; subclasses override this
        // to give it another action.
        UIUtils.doLogoutOperation(this);
    }

    /**
     * CamtasiaVideoActivity uses this with isActionBarShown to toggle the bar on a double tap.
     */
    protected void showActionBar(boolean inShow) {
        ActionBar theActionBar = getSupportActionBar();
        if (inShow) {
            theActionBar.show();
        } else {
            theActionBar.hide();
        }
    }

    protected boolean isActionBarShown() {
        ActionBar theActionBar = getSupportActionBar();
        return theActionBar.isShowing();
    }
}
