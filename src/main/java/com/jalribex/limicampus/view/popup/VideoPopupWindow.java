/*
 * Wraps a second, inner BasePopupWindow that holds the video layout. Showing, closing and
 * dismiss() on this object all act on that inner window. The views are built once in the
 * constructor, so show() only positions the inner popup at the centre of the screen.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.jalribex.limicampus.R;

public class VideoPopupWindow extends BasePopupWindow {
    View            contentView;
    VideoView       videoView;
    /**
     * The window that is actually displayed. This object's own popup settings are never set up.
     */
    BasePopupWindow popupWindow;
    Activity        context;


    public VideoPopupWindow(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        if (popupWindow == null) {
            popupWindow = new BasePopupWindow(context);
        }

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_window, null);

        //绑定布局的view
        popupWindow.setContentView(contentView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(false);

        //设置可以获得焦点
        popupWindow.setFocusable(true);

        // The close button dismisses the inner popup directly, which does the same as calling
        // dismiss() on this object.
        FrameLayout btnClose = (FrameLayout) contentView.findViewById(R.id.btn_close_pop);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //videoView
        videoView = (VideoView) contentView.findViewById(R.id.video);

    }

    public void show(String path ) {


        popupWindow.showAtLocation(contentView,Gravity.CENTER,0,0);

    }

    /**
     * Goes to the inner popup, because that is the only window this class shows.
     */
    @Override
    public void dismiss(){
        popupWindow.dismiss();
    }


}
