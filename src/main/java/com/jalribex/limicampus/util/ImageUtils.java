/*
 * Starts the gallery, media-picker and crop screens for an Activity, and loads image URIs into
 * ImageViews through Glide. Each screen is started with startActivityForResult, so the calling
 * Activity branches on IMAGE_REQUEST_CODE, IMAGES_REQUEST_CODE, MEDIA_REQUEST_CODE or
 * VIDEO_REQUEST_CODE in its result callback. cutPortrait takes a gallery result Intent and starts
 * UCrop; the crop's output is then read back with getResultUri or showCroppedPhoto. The show
 * methods that take a URI string share one guard order (null string, then extension check, then
 * null Activity), and each guard falls back to setDefaultImg. CenterCropRoundCornerTransform does
 * the corner rounding for showRoundCornerPhoto.
 */
package com.jalribex.limicampus.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dmcbig.mediapicker.PickerActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.yalantis.ucrop.UCrop;
import com.jalribex.limicampus.R;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtils {
    /**
     * 打开相册请求码
     */
    public final static int IMAGE_REQUEST_CODE = 3151;
    /**
     * 请求剪切Request Code
     */
    public final static int REQUEST_CROP = 0x45;

    /**
     * 权限请求码
     */
    public final static int PERMISSION_REQUEST_CODE = 3150;

    /**
     * selectImages starts PickerActivity with this code. The values 3151 to 3154 are distinct, so
     * one onActivityResult can branch on them.
     */
    public static final int IMAGES_REQUEST_CODE = 3152;

    /**
     * Used by selectVideo, which also limits the pick to a single item.
     */
    public static final int VIDEO_REQUEST_CODE = 3153;

    public static final int MEDIA_REQUEST_CODE = 3154;

    /**
     * 打开相册
     * @param activity
     */
    public static void openAlbumWithCheck(Activity activity) {
            //检查权限是否已经获取
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //请求写入存储权限
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            } else {
                // The album opens here only when permission is already granted. After a request,
                // the album is not opened by this method; the grant or denial arrives under
                // PERMISSION_REQUEST_CODE in the Activity's permission callback.
                openSystemAlbum(activity);
            }
    }

    /**
     * 打开系统相册
     * @param context
     */
    public static void openSystemAlbum(Activity context) {
        //启动系统相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // ACTION_PICK on the external images content URI. The returned Intent's getData() is the
        // content Uri that cutPortrait queries.
        context.startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * 选择照片
     * @param activity
     */
    public static void selectImages(Activity activity,int select_max_count) {
        Intent intent = new Intent(activity,PickerActivity.class);
        // The picker reads select_mode; selectMedia passes 101 and selectVideo passes 102 instead.
        intent.putExtra("select_mode",100);
        // 180*1024*1024 is 188,743,680. It is computed in int arithmetic, stays within int range,
        // and is then widened to long for the extra.
        long maxSize = 180*1024*1024;
        intent.putExtra("max_select_size",maxSize);
        // The caller's count goes to the picker unchanged, with no range check here.
        intent.putExtra("max_select_count",select_max_count);
        activity.startActivityForResult(intent, IMAGES_REQUEST_CODE);
    }

    /**
     * 选择媒体（图片视频）
     * @param activity
     */
    public static void selectMedia(Activity activity) {
        Intent intent = new Intent(activity,PickerActivity.class);
        intent.putExtra("select_mode",101);
        long maxSize = 180*1024*1024;
        intent.putExtra("max_select_size",maxSize);
        // A fixed limit of nine, whereas selectImages takes its limit from the caller.
        intent.putExtra("max_select_count",9);
        // Results come back under MEDIA_REQUEST_CODE, so they are told apart from selectImages'.
        activity.startActivityForResult(intent, MEDIA_REQUEST_CODE);
    }

    /**
     * 选择视频
     * @param activity
     */
    public static void selectVideo(Activity activity) {
        Intent intent = new Intent(activity,PickerActivity.class);
        intent.putExtra("select_mode",102);
        long maxSize = 180*1024*1024;
        intent.putExtra("max_select_size",maxSize);
        intent.putExtra("max_select_count",1);
        activity.startActivityForResult(intent, VIDEO_REQUEST_CODE);
    }

    /**
     * 裁剪头像
     * @param activity
     * @param data
     */
    public static void cutPortrait(Activity activity,Intent data) {
        // Any exception here, including a null Uri or null cursor, ends in a short toast and no
        // crop is started; a cursor already open is closed.
        Cursor cursor = null;
        try {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            //查询我们选择的图片
            cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // With zero rows, the getString below throws, and the catch ends the method with a
            // toast.
            cursor.moveToFirst();
            //获取图片的路径
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            String picturePath = cursor.getString(columnIndex);

            cursor.close();

            // 裁剪图片
            Uri destinationUri = Uri.fromFile(new File(FileUtils.getDiskCacheDir(activity), "SampleCropImage.jpg"));
            // start(activity) delivers the crop through the Activity's onActivityResult, where
            // getResultUri or showCroppedPhoto read it with UCrop.getOutput.
            UCrop.of(Uri.parse("file://"+picturePath), destinationUri)
                    //设置图片处理的长宽比
                    .withAspectRatio(1, 1)
                    //设置图片允许最大像素（单位px）
                    .withMaxResultSize(300, 300)
                    .start(activity);

        } catch (Exception e) {
            if (null != cursor) {
                cursor.close();
            }
            DialogUtils.showShortToast(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取剪切后的图片URI
     * @param data
     */
    public static String getResultUri(Intent data) {
        final Uri resultUri = UCrop.getOutput(data);

        return resultUri.toString();
    }

    /**
     * 显示剪切后的圆形图片
     * @param activity
     * @param data
     * @param imageView
     */
    public static void showCroppedPhoto(Activity activity,Intent data, ImageView imageView) {
        final Uri resultUri = UCrop.getOutput(data);

        if (null != resultUri) {
            // The Uri is stored before the Activity check, so it is saved even when nothing is
            // displayed.
            CacheUtils.setHead_pic(resultUri.toString());
            if(null != activity){
                //设置圆形裁剪、默认图和错误图
                RequestOptions requestOptions = RequestOptions.circleCropTransform().
                        placeholder(R.drawable.touxiang).error(R.drawable.touxiang).
                        signature(new ObjectKey(TimeUtils.getTimeMillis()));
                //通过Glide加载图片
                Glide.with(activity)
                        .load(resultUri)
                        .apply(requestOptions)
                        .into(imageView);
            }
        }
    }

    /**
     * 显示圆形图片
     * @param activity
     * @param uriStr
     * @param drawableId
     * @param imageView 要显示图片的imageview
     */
    public static void showRoundPhoto(Activity activity,String uriStr,int drawableId,ImageView imageView){
        // A null string, a rejected extension and a null Activity all end in setDefaultImg, which
        // shows loading_img rather than drawableId.
        if(null == uriStr){
            setDefaultImg(activity,imageView);
        } else{
            if (!uriStr.matches("(.*\\.jpg$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")&&!uriStr.startsWith("android")){
                setDefaultImg(activity,imageView);
            }else{
              if(null == activity){
                  // setDefaultImg does nothing for a null Activity, so the ImageView keeps
                  // whatever it showed before.
                  setDefaultImg(activity,imageView);
              }else{
                  //获取uri
                  Uri resultUri = Uri.parse(uriStr);

                  if (null != resultUri) {
                      //设置默认图和错误处理后的图片
                      RequestOptions requestOptions2 = new RequestOptions().
                              placeholder(drawableId).error(drawableId);

                      //设置圆形裁剪
                      RequestOptions requestOptions = RequestOptions.circleCropTransform();

                      //通过Glide加载图片
                      Glide.with(activity)
                              .load(resultUri)
                              .apply(requestOptions)
                              .apply(requestOptions2)
                              .into(imageView);
                  }
              }
            }

        }

    }

    /**
     * 显示图片或视频
     * @param activity 调用接口的activity
     * @param uriStr uri的字符串
     * @param drawableId 默认图片drawableID
     * @param imageView 需要显示图片的imageview
     */
    public static void showPhoto(Activity activity,String uriStr,int drawableId,ImageView imageView){
        // Unlike showRoundPhoto, there is no circle crop and no android-prefix exception, and .avi
        // and .mp4 strings also pass through to Glide.
        if(null == uriStr){
            setDefaultImg(activity,imageView);
        } else{
            if (!uriStr.matches("(.*\\.jpg$)|(.*\\.avi$)|(.*\\.mp4$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")){
                setDefaultImg(activity,imageView);
            }else{
                if(null == activity){
                    setDefaultImg(activity,imageView);
                }else{
                    //获取uri
                    Uri resultUri = Uri.parse(uriStr);

                    if (null != resultUri) {
                        //设置默认图和错误处理后的图片
                        RequestOptions requestOptions = new RequestOptions().
                                placeholder(drawableId).error(drawableId);

                        //通过Glide加载图片
                        Glide.with(activity)
                                .load(resultUri)
                                .apply(requestOptions)
                                .into(imageView);
                    }
                }
            }
        }
    }

    /**
     * 显示图片
     * @param activity 调用接口的activity
     * @param uriStr uri的字符串
     * @param imageView 需要显示图片的imageview
     */
    public static void showPhoto(Activity activity,String uriStr,ImageView imageView){
        // Same checks as the four-argument showPhoto, but loading_img is fixed as both the
        // placeholder and the error image.
        if(null == uriStr){
            setDefaultImg(activity,imageView);
        } else{
            if (!uriStr.matches("(.*\\.jpg$)|(.*\\.avi$)|(.*\\.mp4$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")){
                setDefaultImg(activity,imageView);
            }else{
                if(null == activity){
                    setDefaultImg(activity,imageView);
                }else{
                    //获取uri
                    Uri resultUri = Uri.parse(uriStr);

                    if (null != resultUri) {
                        //设置默认图和错误处理后的图片
                        RequestOptions requestOptions = new RequestOptions().
                                placeholder(R.drawable.loading_img).error(R.drawable.loading_img);

                        //通过Glide加载图片
                        Glide.with(activity)
                                .load(resultUri)
                                .apply(requestOptions)
                                .into(imageView);
                    }
                }
            }
        }
    }

    /**
     * 获取Drawable的uri
     * @param activity
     * @param resourceID
     * @return
     */
    public static Uri getDrawableUri(Activity activity,int resourceID){
        Uri  uri = Uri.parse("android.resource://"+activity.getResources().getResourcePackageName(resourceID)
                +"/" +activity.getResources().getResourceTypeName(resourceID) + "/" + activity.getResources().getResourceEntryName(resourceID) );
        return uri;
    }

    /**
     * 设置默认图片
     * @param activity
     * @param imageView
     */
    private static void setDefaultImg(Activity activity,ImageView imageView){
        if(null != activity){
            //获取默认图片的uri
            Uri uri = ImageUtils.getDrawableUri(activity,R.drawable.loading_img);

            //设置圆形裁剪
            RequestOptions requestOptions = RequestOptions.circleCropTransform().signature(new ObjectKey(TimeUtils.getTimeMillis()));

            //通过Glide加载图片
            Glide.with(activity)
                    .load(uri)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 显示带圆角的方图
     * @param activity
     * @param uriStr
     * @param drawableId
     * @param roundCorner
     * @param imageView
     */
    public static void showRoundCornerPhoto(Activity activity,String uriStr,int drawableId,int roundCorner,ImageView imageView){
        // Same guards as showPhoto. roundCorner reaches CenterCropRoundCornerTransform unchanged
        // and acts as a radius in bitmap pixels, whereas showTopRoundCornerPhoto first passes its
        // value through ScreenUtil.dip2px.
        if(null == uriStr){
        setDefaultImg(activity,imageView);
    } else{
        if (!uriStr.matches("(.*\\.jpg$)|(.*\\.avi$)|(.*\\.mp4$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")){
            setDefaultImg(activity,imageView);
        }else{
            if(null == activity){
                setDefaultImg(activity,imageView);
            }else{
                //获取uri
                Uri resultUri = Uri.parse(uriStr);

                if (null != resultUri) {
                    //设置默认图和错误处理后的图片
                    RequestOptions requestOptions = new RequestOptions().
                            placeholder(drawableId).error(drawableId).transform
                            (new CenterCropRoundCornerTransform(roundCorner));

                    //通过Glide加载图片
                    Glide.with(activity)
                            .load(resultUri)
                            .apply(requestOptions)
                            .into(imageView);
                }
            }
        }
    }

    }

    /**
     * Rounds only the two top corners, behind the same guard chain as showPhoto.
     */
    public static void showTopRoundCornerPhoto(Activity activity,String uriStr,int drawableId,int roundCorner,ImageView imageView){
        if(null == uriStr){
            setDefaultImg(activity,imageView);
        } else{
            if (!uriStr.matches("(.*\\.jpg$)|(.*\\.avi$)|(.*\\.mp4$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")){
                setDefaultImg(activity,imageView);
            }else{
                if(null == activity){
                    setDefaultImg(activity,imageView);
                }else{
                    //获取uri
                    Uri resultUri = Uri.parse(uriStr);

                    if (null != resultUri) {
                        //设置默认图和错误处理后的图片
                        RequestOptions requestOptions2 = new RequestOptions().
                                placeholder(drawableId).error(drawableId);

                        // MultiTransformation runs its parts in order. CenterCrop first fills the
                        // target size, then RoundedCornersTransformation with margin 0 cuts the
                        // top corners at the cropped edge.
                        MultiTransformation multi = new MultiTransformation(
                                new CenterCrop(), new RoundedCornersTransformation
                                (ScreenUtil.dip2px(roundCorner), 0, RoundedCornersTransformation.CornerType.TOP));
                        // bitmapTransform carries only the transformation; the second apply below
                        // merges in the placeholder and error images.
                        RequestOptions requestOptions = RequestOptions.bitmapTransform(multi);
                        //通过Glide加载图片
                        Glide.with(activity)
                                .load(resultUri)
                                .apply(requestOptions)
                                .apply(requestOptions2)
                                .into(imageView);
                    }
                }
            }
        }
    }

    /**
     * Same as the five-argument overload, but with a fixed radius of 10 bitmap pixels.
     */
    public static void showRoundCornerPhoto(Activity activity,String uriStr,int drawableId,ImageView imageView){
        if(null == uriStr){
            setDefaultImg(activity,imageView);
        } else{
            if (!uriStr.matches("(.*\\.jpg$)|(.*\\.avi$)|(.*\\.mp4$)|(.*\\.jpeg$)|(.*\\.png$)|(.*\\.gif$)")){
                setDefaultImg(activity,imageView);
            }else{
                if(null == activity){
                    setDefaultImg(activity,imageView);
                }else{
                    //获取uri
                    Uri resultUri = Uri.parse(uriStr);

                    if (null != resultUri) {
                        //设置默认图和错误处理后的图片
                        RequestOptions requestOptions = new RequestOptions().
                                placeholder(drawableId).error(drawableId).transform
                                (new CenterCropRoundCornerTransform(10));

                        //通过Glide加载图片
                        Glide.with(activity)
                                .load(resultUri)
                                .apply(requestOptions)
                                .into(imageView);
                    }
                }
            }
        }

    }

    /**
     * A Glide CenterCrop that then draws the cropped bitmap inside a rounded rectangle. The radius
     * is fixed at construction.
     */
    public static class CenterCropRoundCornerTransform
            extends CenterCrop {

        /**
         * Radius in pixels of the output bitmap, used for both the x and y corner radii.
         */
        private int radius = 0;

        public CenterCropRoundCornerTransform(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // super fits the bitmap to outWidth x outHeight before rounding. For example, a
            // 400x300 source for a 200x200 target is scaled to about 267x200 and cut to 200x200
            // from the middle, so the radius applies to the output size.
            Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
            return roundCrop(pool, transform);
        }

        //对Bitmap做圆角切割处理
        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            // A null from super is passed through without drawing.
            if (source == null) {
                return null;
            }

            // Takes a same-size ARGB_8888 bitmap from the pool if one is available, otherwise
            // allocates one. ARGB_8888 has an alpha channel for the cut-away corners.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader paints source pixels wherever drawRoundRect fills. CLAMP would only apply
            // outside the source bounds, and the rectangle below matches the source size exactly.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            // Equal radii give circular arcs; for example, radius 10 on a 200x200 bitmap removes a
            // 10-pixel arc at each corner.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;

        }
    }

}
