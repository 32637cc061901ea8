/*
 * Shows one trip fetched by the id passed in the launching intent. onCreate reads the "tripId"
 * extra and, when it is present, requests the detail. The callback parses the JSON "data" node
 * into tripDetail, and refreshInfo then fills the banner, the texts and the seller logo. Until
 * that callback succeeds, tripDetail and mBanner stay null, so the buy and call buttons do nothing
 * and the lifecycle hooks skip banner autoplay. The banner adapter reads images by position from
 * imgList, which getBannerImages refills in place.
 */
package com.jalribex.limicampus.activity.around;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.around.TripDetail;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView btnBack;
    ImageView imgSellerLogo;
    TextView tvTripName, tvPrice, tvTime, tvDepartureDestination;
    TextView tvDetail, tvProcedure, tvPriceDescription;
    TextView tvSellerName, tvSellerAddress, tvOrderNotice;
    LinearLayout btnCall;
    FrameLayout btnBuy;

    XBanner mBanner;
    /**
     * Number of placeholder entries getBannerImages adds when no trip has been loaded.
     */
    final int bannerNum = 1;
    XBanner.XBannerAdapter bannerAdapter;
    /**
     * Shared between getBannerImages, which fills it, and the banner adapter, which indexes it by
     * page position, so both must see the same list instance.
     */
    List<String> imgList;

    /**
     * Null until a successful response is parsed; each use is either guarded by a null check or
     * reached only through refreshInfo.
     */
    TripDetail tripDetail;
    String tripId;

    @Override
    protected void initView() {
        btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        imgSellerLogo = (ImageView)findViewById(R.id.seller_logo);
        tvTripName = (TextView)findViewById(R.id.tv_name_detail);
        tvPrice = (TextView)findViewById(R.id.tv_price);
        tvTime = (TextView)findViewById(R.id.tv_time);
        tvDepartureDestination = (TextView)findViewById(R.id.tv_depart_destination);
        tvDetail = (TextView)findViewById(R.id.tv_detail);
        tvProcedure = (TextView)findViewById(R.id.tv_procedure);
        tvPriceDescription = (TextView)findViewById(R.id.tv_price_info);
        tvSellerName = (TextView)findViewById(R.id.tv_seller_name);
        tvSellerAddress = (TextView)findViewById(R.id.tv_seller_address);
        tvOrderNotice = (TextView)findViewById(R.id.tv_order_notice);
        btnCall = (LinearLayout)findViewById(R.id.btn_call_seller);
        btnCall.setOnClickListener(this);
        btnBuy = (FrameLayout)findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(this);

        SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.order_detail));
        // The ClickableSpan below only receives taps when a LinkMovementMethod is set; without it
        // the text renders but clicks are ignored.
        tvOrderNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes the characters from index 67 up to, but not including, 80 of the order notice
        // tappable to start a call; the string resource must be at least 80 characters long or
        // setSpan throws.
        spannable.setSpan(new ClickableSpan(){
            public void onClick(View view) {
                AppUtils.call("400-555-0100");
            }

            // Overriding without calling super replaces the default link styling, so the range is
            // drawn in the theme color without the usual underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.app_main_theme));
            }
        }, 67, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOrderNotice.setText(spannable);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_trip_detail;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty id shows a toast and skips the request, leaving the screen unfilled.
        tripId = getIntent().getStringExtra("tripId");

        if(tripId == null || "".equals(tripId)){
            DialogUtils.showShortToast("Sorry,没有找到该活动");
        }else{
            getTripDetail();
        }
    }

    /**
     * Runs only from refreshInfo, after data arrives, so the banner is built with the trip's own
     * images rather than the placeholder.
     */
    private void initBanner(){
        mBanner = (XBanner) findViewById(R.id.trip_banner);
        imgList = getBannerImages();
        mBanner.setData(imgList,null);
        bannerAdapter  = new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // position indexes imgList directly, so the list given to setData and the one read
                // here must stay the same object and size.
                Glide.with(TripDetailActivity.this).load(imgList.get(position)).into((ImageView) view);
            }
        };
        mBanner.setmAdapter(bannerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBanner stays null until refreshInfo runs, so autoplay is only started or stopped once
        // the banner exists.
        if ((mBanner != null)) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    /**
     * Clears and refills the shared list instead of replacing it, so the adapter keeps reading the
     * same instance. With no trip loaded it holds bannerNum placeholder URLs; otherwise it holds
     * one entry per trip image, in the order the response gives.
     */
    private List<String> getBannerImages(){
        if(imgList == null){
            imgList = new ArrayList<>();
        }
        imgList.clear();
        if(tripDetail == null){
            for(int i = 0; i < bannerNum; i++){
                //空图
                imgList.add("http://cloud.example/uploads/user/images/20180002/1517544013_ios2297.png");
            }
        }else{
            for(int i = 0; i < tripDetail.getImages().size(); i++){
                imgList.add(tripDetail.getImages().get(i));
            }
        }
        return imgList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.btn_buy:
                // Ordering needs a loaded trip. The whole TripDetail is handed to
                // OrderTripActivity as an extra, which requires the type to be Serializable or
                // Parcelable.
                if(tripDetail != null && hasUserChecked()){
                    Intent intent = new Intent();
                    intent.putExtra("tripDetail",tripDetail);
                    intent.setClass(this, OrderTripActivity.class);
                    startWithAnim(intent, CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.btn_call_seller:
                if(tripDetail != null){
                    AppUtils.call(tripDetail.getSellerPhone());
                }
                break;
        }
    }

    private void getTripDetail(){
        // The request is asynchronous, and onError is empty, so a failed request leaves the screen
        // unchanged with no message.
        DataProviderCenter.getInstance().getTripDetail(tripId, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onComplete(Object content) {
                // When JsonUtils.isSuccess rejects the body, nothing happens. When it accepts the
                // body but the "data" node yields no TripDetail, a toast is shown instead.
                if(JsonUtils.isSuccess(content.toString())){
                    String data = JsonUtils.getJsonFromNode(content.toString(),"data");
                    tripDetail = JsonUtils.getObject(data,TripDetail.class);
                    if(tripDetail == null){
                        DialogUtils.showShortToast("数据获取失败");
                    }else {
                        refreshInfo();
                    }
                }
            }
        });
    }

    /**
     * Assumes tripDetail is non-null. Name and feature are joined with " | ", the price gets a
     * yuan-sign prefix, and departure and destination share one view on two lines.
     */
    private void refreshInfo(){
        initBanner();
        ImageUtils.showPhoto(this,tripDetail.getSellerLogo(), R.drawable.loading_img, imgSellerLogo);
        tvTripName.setText(tripDetail.getName() + " | " + tripDetail.getFeature());
        tvPrice.setText("￥" + String.valueOf(tripDetail.getPrice()));
        tvTime.setText(tripDetail.getTime());
        tvDepartureDestination.setText("起始地：" + tripDetail.getDeparture() + "\n目的地：" + tripDetail.getDestination());
        tvDetail.setText(tripDetail.getDetail());
        tvProcedure.setText(tripDetail.getProcedure());
        tvPriceDescription.setText(tripDetail.getPriceDescription());
        tvSellerName.setText(tripDetail.getSellerName());
        tvSellerAddress.setText(tripDetail.getSellerAddress());
    }
}
