/*
 * A composite title bar, inflated from layout_title_bar, with a status-bar spacer, a left text or
 * back icon, a centre title and a right text or icon. show(l, t, r) sets which parts are visible,
 * and hide() hides the whole bar. Taps on the left text or back icon go to onLeft, and taps on the
 * right text or icon go to onRight, gated by enableLeft/enableRight and a non-null listener. The
 * color setters differ in input: setStatusBarColor and setTextColor take color resource ids, while
 * setBackgroundColor takes a color value.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {




    /**
     * Receives left and right taps; while it is null, taps do nothing.
     */
    private OnTitleClickListener onTitleClickListener;

    private Context mContext;
    private TextView left;
    private ImageView im_back;
    private TextView right;
    private ImageView ico_right;
    private TextView title;
    RelativeLayout title_container;
    FrameLayout statusBar;

    /**
     * Gives callers direct access to the right icon view.
     */
    public ImageView getIco_right() {
        return ico_right;
    }

    /**
     * Gates whether taps on the left text and back icon reach the listener; setLeftIco sets it to
     * true.
     */
    private boolean enableLeft = true;


    /**
     * Gates whether taps on the right text and icon reach the listener; setRightIco sets it to
     * true.
     */
    private boolean enableRight = true;



    public TitleBar(Context context) {
        super(context);
        this.mContext = context;

        initView();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {

        // Inflating with this as root attaches the layout's children to this bar, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(mContext).inflate(R.layout.layout_title_bar, this);
        left = (TextView) findViewById(R.id.title_left_tv);
        left.setOnClickListener(this);
        right = (TextView) findViewById(R.id.title_right_tv);
        right.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setOnClickListener(this);
        im_back = (ImageView) findViewById(R.id.title_bar_back);
        im_back.setOnClickListener(this);
        title_container = (RelativeLayout) findViewById(R.id.title_container);
        statusBar = (FrameLayout) findViewById(R.id.status_bar);
        // Below API 19 the status-bar spacer is hidden, so the bar begins at the title row.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            statusBar.setVisibility(GONE);
        }
        ico_right = (ImageView) findViewById(R.id.ico_right);
        ico_right.setOnClickListener(this);

    }
    /**
     * Expects a color resource id, as setTextColor does.
     */
    public void setStatusBarColor(int color){
        statusBar.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Overrides View's version, so the color (a color value) lands on the status-bar spacer and
     * title_container rather than on this layout's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        statusBar.setBackgroundColor(color);
        title_container.setBackgroundColor(color);
    }

    /**
     * Resolves one color resource id and applies it to the left, right and title text alike.
     */
    public void setTextColor(int color) {
        left.setTextColor(getResources().getColor(color));
        right.setTextColor(getResources().getColor(color));
        title.setTextColor(getResources().getColor(color));

    }

    /**
     * Takes a drawable resource id and sets it only on title_container, so the status-bar spacer
     * keeps its own color.
     */
    public void setBackgroundById(int drawableID) {

        title_container.setBackground(getResources().getDrawable(drawableID));

    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }


    public void setTitle(String s) {
        title.setVisibility(VISIBLE);
        title.setText(s);
    }

    private void hideTitle() {
        title.setVisibility(GONE);
    }

    /**
     * Showing left text hides the back icon, so only one left element is visible at a time.
     */
    private void setLeft(String s) {
        left.setVisibility(VISIBLE);
        im_back.setVisibility(GONE);
        left.setText(s);
    }

    private void hideLeft() {
        left.setVisibility(GONE);
        im_back.setVisibility(GONE);
    }

    /**
     * Leaves ico_right untouched, so an icon set earlier through setRightIco stays visible next to
     * the text.
     */
    private void setRight(String s) {
        right.setVisibility(VISIBLE);
        right.setText(s);
    }

    private void hideRight() {
        right.setVisibility(GONE);
        ico_right.setVisibility(GONE);
    }

    /**
     * The argument is a visibility constant such as VISIBLE or GONE, not a resource id, and the
     * left text is always hidden.
     */
    private void setBackIcon(int i) {
        left.setVisibility(GONE);
        im_back.setVisibility(i);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * 目前只有三种情况，左边可返回可文字，右边可文字只能其一
     *
     * @param l 左边内容
     * @param t 中间内容
     * @param r 右边内容
     */
    public void show(String l, String t, String r) {


        // A null l hides both left elements, the literal "back" shows only the back icon, and any
        // other string becomes the left text. Example: show("back", "Home", null) shows the back
        // icon and "Home" and hides the right text and icon.
        if (l == null) {
            hideLeft();
        } else {
            if (l.equals("back")) {
                this.setBackIcon(VISIBLE);
                left.setVisibility(GONE);
            } else {
                this.setLeft(l);
            }
        }


        if (t == null) {
            hideTitle();
        } else {
            this.setTitle(t);
        }

        // A null r hides both right elements, while a non-null r only sets the text and leaves
        // ico_right's visibility as it was.
        if (r == null) {
            hideRight();
        } else {
            this.setRight(r);
        }

        // Makes the bar visible even after an earlier hide().
        this.setVisibility(VISIBLE);

    }


    @Override
    public void onClick(View v) {


        // The back icon and left text both map to onLeft, and the right text and icon both map to
        // onRight. The centre title has a click listener but no case here, so taps on it do
        // nothing.
        switch (v.getId()) {
            case R.id.title_left_tv:
                if (enableLeft && onTitleClickListener != null) {
                    onTitleClickListener.onLeft();
                }
                break;
            case R.id.title_right_tv:
                if (enableRight && onTitleClickListener != null) {
                    onTitleClickListener.onRight();
                }
                break;
            case R.id.title_bar_back:
                if (enableLeft && onTitleClickListener != null) {
                    onTitleClickListener.onLeft();
                }
                break;
            case R.id.ico_right:
                if (enableRight && onTitleClickListener != null) {
                    onTitleClickListener.onRight();
                }
            default:
                break;
        }
    }

    /**
     * Shows the icon and enables right taps; a later show call with a null r hides the icon again.
     */
    public void setRightIco(int imageResourceId) {
        ico_right.setVisibility(VISIBLE);
        enableRight = true;
        ico_right.setImageResource(imageResourceId);
    }

    /**
     * Shows im_back with the given image; a later show call whose left string is neither null nor
     * "back" hides it again.
     */
    public void setLeftIco(int imageResourceId) {
        im_back.setVisibility(VISIBLE);
        enableLeft = true;
        im_back.setImageResource(imageResourceId);
    }

    public interface OnTitleClickListener {
        public void onLeft();

        public void onRight();
    }
}
