/*
 * Shows a full-screen red-envelope popup whose state comes from the envelope's type code and,
 * after the open button is tapped, from a grab request's result code. show() builds every view and
 * must run first, because showDetail, showFailed and the network callbacks all use the views it
 * stores. Three panels (unopened, opened, failed) share one spot, and each state change shows
 * exactly one of them. The grab, open and detail requests all empty and refill the same detail
 * list that the adapter reads, and grab outcomes are passed back through OnRedEnvelopOpen as
 * states 3, 4 or 5.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.adapter.RedEnvelopAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.cash.RedEnvelopDetail;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopPopupWindow extends BasePopupWindow implements View.OnClickListener {
    Activity activity;
    RedEnvelop redEnvelop;

    RelativeLayout notOpenLayout;
    RelativeLayout openLayout;
    RelativeLayout openFailedLayout;

    ImageView   btnOpen;
    ImageView   btnClose;
    ImageView   imgPortrait;
    TextView    tvAmount;
    TextView    tvFromName;
    TextView    tvSuccessHint;
    TextView    tvFailed;
    ListView    listDetail;

    RedEnvelopAdapter redEnvelopAdapter;
    /**
     * The same list instance is bound to the adapter in show() and is never reassigned, so each
     * callback must clear and refill it in place for the adapter to see the new rows.
     */
    List<RedEnvelopDetail> redEnvelopDetailList = new ArrayList<>();
    private OnRedEnvelopOpen onRedEnvelopOpen;

    public RedEnvelopPopupWindow(Activity activity, RedEnvelop redEnvelop, OnRedEnvelopOpen onRedEnvelopOpen) {
        super(activity);
        this.activity = activity;
        this.redEnvelop = redEnvelop;
        this.onRedEnvelopOpen = onRedEnvelopOpen;
    }


    /**
     * Uses the activity passed to the constructor to inflate and show, so it must be called on the
     * UI thread before any other method here.
     */
    public void show() {
        //设置popupwindow window的宽高
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_red_envelop_window, null);

        //绑定布局的view
        setContentView(contentView);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        //设置可以获得焦点
        setFocusable(true);

        notOpenLayout = (RelativeLayout) contentView.findViewById(R.id.hongbao);
        notOpenLayout.setVisibility(View.VISIBLE);

        openLayout = (RelativeLayout) contentView.findViewById(R.id.hongbao_open);
        openLayout.setVisibility(View.GONE);

        openFailedLayout = (RelativeLayout) contentView.findViewById(R.id.hongbao_open_failed);
        openFailedLayout.setVisibility(View.GONE);

        tvFailed = (TextView) contentView.findViewById(R.id.tv_failed);
        tvAmount = (TextView) contentView.findViewById(R.id.tv_amount);
        tvSuccessHint = (TextView) contentView.findViewById(R.id.tv_hongbao_success_hint);
        listDetail = (ListView) contentView.findViewById(R.id.list_hongbao);
        // The adapter is kept across calls, so calling show() again rebinds the same adapter and
        // list to the newly inflated ListView.
        if(redEnvelopAdapter == null){
            redEnvelopAdapter = new RedEnvelopAdapter(activity);
        }
        redEnvelopAdapter.bindData(redEnvelopDetailList);
        listDetail.setAdapter(redEnvelopAdapter);

        btnOpen = (ImageView) contentView.findViewById(R.id.btn_chai);
        btnOpen.setOnClickListener(this);

        tvFromName = (TextView) contentView.findViewById(R.id.tv_name_hongbao);
        tvFromName.setText("来自" + redEnvelop.getFromName() + "的打赏红包");

        imgPortrait = (ImageView) contentView.findViewById(R.id.img_portrait_hongbao);
        ImageUtils.showRoundPhoto(activity, redEnvelop.getHeadPic(), R.drawable.touxiang, imgPortrait);

        btnClose = (ImageView) contentView.findViewById(R.id.btn_close_hongbao);
        btnClose.setOnClickListener(this);


        // Type "0" blocks male users and type "1" blocks female users. For example, type "0" with
        // gender "女" matches no branch, and so does type "2". In those cases the unopened panel
        // stays visible with its open button.
        if ("0".equals(redEnvelop.getType()) && "男".equals(CacheUtils.getGender())) {
            showFailed("女神的红包，宅男走开");
        } else if ("1".equals(redEnvelop.getType()) && "女".equals(CacheUtils.getGender())) {
            showFailed("男神的红包，腐女走开");
        } else if ("3".equals(redEnvelop.getType())) {
            // "0" fills the opened panel at once, and the detail request below replaces it with
            // the user's own amount when the server returns one.
            showDetail("0");
            getRedEnvelopDetail();
        } else if ("4".equals(redEnvelop.getType())){
            showFailed("红包已经过期啦~");
        } else if ("5".equals(redEnvelop.getType())) {
            showDetail("红包已经抢完啦~");
            //红包被抢完
            getRedEnvelopDetail();
        }

        // This runs after the state is chosen, so the popup first appears already showing the
        // right panel.
        showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Switches to the opened panel. If the text begins with a digit it is treated as money and
     * shown at size 40 with two decimals, together with the success hint. Otherwise it is shown as
     * a message at size 20 with the hint hidden.
     */
    public void showDetail(String amount) {
        notOpenLayout.setVisibility(View.GONE);
        openFailedLayout.setVisibility(View.GONE);

        openLayout.setVisibility(View.VISIBLE);


        // A null or empty amount, such as a missing money field, still switches panels but leaves
        // the amount text and the list as they were.
        if (amount == null || amount.length() == 0) {
            return;
        }

        // For example, "3.5" starts with a digit and shows "3.50", while "红包已经抢光了" shows as plain
        // text. Text that starts with a digit but does not parse as a double makes parseDouble
        // throw.
        if (StringUtils.isNumeric(amount.substring(0, 1))) {
            tvAmount.setTextSize(40);
            tvAmount.setText(String.format("%.2f", Double.parseDouble(amount)));
            tvSuccessHint.setVisibility(View.VISIBLE);
        } else {
            tvAmount.setTextSize(20);
            tvAmount.setText(amount);
            tvSuccessHint.setVisibility(View.GONE);
        }

        redEnvelopAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the list panel too, so the failure message is the only content shown, and it sends no
     * callback.
     */
    public void showFailed(String msg) {
        notOpenLayout.setVisibility(View.GONE);

        openLayout.setVisibility(View.GONE);
        openFailedLayout.setVisibility(View.VISIBLE);

        tvFailed.setText(msg);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so these two buttons only need this object as their listener.
        switch (v.getId()) {
            case R.id.btn_chai:
                grabRedEnvelop();
                break;
            case R.id.btn_close_hongbao:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The list is replaced before the code is checked, so every branch shows the latest claim
     * list. Codes 200, 201, 202 and 203 report states 4, 5, 3 and 3 to the caller, the same values
     * show() reads as types. Code 202 goes on to openRedEnvelop. Code 203 shows the user's own amount.
     * Unknown codes toast the server's msg. Network errors are ignored and the panel stays as it
     * was.
     */
    private void grabRedEnvelop() {
        DataProviderCenter.getInstance().grabEnvelop(redEnvelop.getRedToken(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                int code = JsonUtils.getIntValue(content.toString(), "code");
                String msg = JsonUtils.getValue(content.toString(), "msg");

                redEnvelopDetailList.clear();
                String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                List<RedEnvelopDetail> list = JsonUtils.getObjectListFromNode(data, "data_list", RedEnvelopDetail.class);
                if (list == null) {
                    list = new ArrayList<>();
                }

                // The empty fallback lets case 203 call getMoney() without a null check, and
                // showDetail then handles a null or empty money value.
                RedEnvelopDetail self = JsonUtils.getObjectFromNode(data, "self", RedEnvelopDetail.class);
                if (self == null) {
                    self = new RedEnvelopDetail();
                }
                redEnvelopDetailList.addAll(list);

                // Codes 100 and 101 mirror the gender checks in show(), but they do not notify the
                // caller.
                switch (code) {
                    case 100:
                        showFailed("女神的红包，宅男走开");
                        break;
                    case 101:
                        showFailed("男神的红包，腐女走开");
                        break;
                    case 200:
                        showFailed("红包已经过期啦");
                        onRedEnvelopOpen.onOpen(4);
                        break;
                    case 201:
                        showDetail("红包已经抢光了");
                        //红包被抢完
                        onRedEnvelopOpen.onOpen(5);
                        break;
                    case 202:
                        openRedEnvelop();
                        onRedEnvelopOpen.onOpen(3);
                        break;
                    case 203:
                        showDetail(self.getMoney());
                        onRedEnvelopOpen.onOpen(3);
                        break;
                    default:
                        DialogUtils.showShortToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 打开红包
     */
    private void openRedEnvelop() {
        DataProviderCenter.getInstance().openEnvelop(redEnvelop.getRedToken(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                // Only a response that JsonUtils.isSuccess accepts changes anything. Other
                // responses, like network errors, leave the panels as they were.
                if (JsonUtils.isSuccess(content.toString())) {

                    redEnvelopDetailList.clear();
                    String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                    List<RedEnvelopDetail> list = JsonUtils.getObjectListFromNode(data, "data_list", RedEnvelopDetail.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    RedEnvelopDetail self = JsonUtils.getObjectFromNode(data, "self", RedEnvelopDetail.class);
                    // The amount is shown and credited only when the response has a self entry.
                    // Without one, the list is emptied and is not refilled.
                    if (self != null) {
                        redEnvelopDetailList.addAll(list);
                        showDetail(self.getMoney());

                        // Adds the opened amount to the cached balance. For example, a cached 10.0
                        // plus money "2.50" stores 12.5. Money that does not parse as a number
                        // throws here.
                        double money = Double.valueOf(self.getMoney());
                        CacheUtils.setCash(CacheUtils.getCash() + money);
                    }
                }
            }
        });
    }

    /**
     * Uses the same grab request as grabRedEnvelop but ignores its code, and only refreshes the
     * opened panel's amount and claim list. It is used when show() finds the envelope already
     * taken (type "3") or used up (type "5").
     */
    private void getRedEnvelopDetail() {
        DataProviderCenter.getInstance().grabEnvelop(redEnvelop.getRedToken(), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                redEnvelopDetailList.clear();
                String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                List<RedEnvelopDetail> list = JsonUtils.getObjectListFromNode(data, "data_list", RedEnvelopDetail.class);
                if (list == null) {
                    list = new ArrayList<>();
                }

                RedEnvelopDetail self = JsonUtils.getObjectFromNode(data, "self", RedEnvelopDetail.class);
                if (self != null) {
                    // When self is present, its money replaces what show() put up. For type "5",
                    // this means the "used up" message gives way to the user's own amount.
                    showDetail(self.getMoney());
                }

                redEnvelopDetailList.addAll(list);
                // showDetail ran before the list was refilled, or returned early, so the adapter
                // has to be told again here.
                redEnvelopAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Holds the envelope identity and the type string that show() uses to choose its first panel.
     */
    public static class RedEnvelop {
        private String redToken;
        private String fromName;
        private String headPic;
        private String type;

        private String isOver;

        public RedEnvelop(String redToken, String fromName, String headPic, String type,String isOver) {
            this.redToken = redToken;
            this.fromName = fromName;
            this.headPic = headPic;
            this.type = type;
            this.isOver = isOver;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsOver() {
            return isOver;
        }

        public void setIsOver(String isOver) {
            this.isOver = isOver;
        }

        public String getRedToken() {
            return redToken;
        }

        public void setRedToken(String redToken) {
            this.redToken = redToken;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public String getHeadPic() {
            return headPic;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }
    }

    /**
     * Receives 3, 4 or 5 after a grab, matching the type codes show() checks, so the caller can
     * update its own copy of the envelope state.
     */
    public interface OnRedEnvelopOpen {
        void onOpen(int state);
    }

}
