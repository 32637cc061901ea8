/*
 * Shows a list of image URLs full screen, in a swipeable pager of zoomable PhotoViews that starts
 * at a given index. Callers open it through showImages, which builds one PhotoView per URL, starts
 * a Glide load into each and only then calls show. On the first show, onCreate hands the filled
 * photoViewList to the pager adapter and moves to beginIndex. A tap on an image dismisses the
 * dialog, and a long press offers to save the image.
 */
package com.jalribex.limicampus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.adapter.ImagePagerAdapter;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowImagesDialog extends Dialog {

  Context mContext;
  ImagesViewPager imagesViewPager;
  ImagePagerAdapter imagePagerAdapter;
  List<PhotoView> photoViewList = new ArrayList<>();
  List<String> imgUrls;
  int beginIndex = 0;


  public ShowImagesDialog(@NonNull Context context, List<String> imgUrls, int beginIndex) {
    super(context, R.style.blackBgDialog);
    mContext = context;
    this.imgUrls = imgUrls;
    this.beginIndex = beginIndex;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature has to be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.images_dialog);
    imagesViewPager = (ImagesViewPager) findViewById(R.id.vp_images);
    imagePagerAdapter = new ImagePagerAdapter(photoViewList);
    imagesViewPager.setAdapter(imagePagerAdapter);
    imagesViewPager.setCurrentItem(beginIndex);

    // Called after the content is set, so the dialog fills the screen instead of wrapping its
    // content.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  public void showImages() {
    // Each URL gets its own PhotoView in the same order, so pager position i shows imgUrls.get(i).
    for (int i = 0; i < imgUrls.size(); i++) {
      final PhotoView photoView = new PhotoView(mContext);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      photoView.setLayoutParams(layoutParams);
      photoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         dismiss();
        }
      });

      photoView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          DialogUtils.showDialog(mContext, "保存图片？", new DialogUtils.DialogCallBack() {
            @Override
            public void onOk() {
              // The bitmap is taken from the drawable Glide placed in the view, so saving needs
              // that drawable to be a BitmapDrawable: there is none before the image has loaded,
              // and an animated image has another kind.
              if (!(photoView.getDrawable() instanceof BitmapDrawable)) {
                DialogUtils.showShortToast("图片保存失败");
                return;
              }
              photoView.setDrawingCacheEnabled(true);
              Bitmap image = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
              FileUtils.saveImage(mContext, image);
              photoView.setDrawingCacheEnabled(false);
            }

            @Override
            public void onCancel() {

            }
          });
          return false;
        }
      });
      // Glide loads asynchronously, so a PhotoView has no image until its load finishes.
      Glide.with(mContext).load(imgUrls.get(i)).into(photoView);
      photoViewList.add(photoView);
    }
    // Calling show after the loop means onCreate finds every PhotoView already in the list.
    show();
  }

}
