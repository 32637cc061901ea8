/*
 * Shows the user's profile screen: name, college and major, avatar, gender icon, balance, moment
 * count, verification status and a login/logout button. Each time the fragment resumes or is
 * un-hidden, a logged-in user's data is fetched from the server, written into CacheUtils and then
 * drawn from the cache; when logged out, it is drawn from the cache alone. Clicks open other
 * activities, several of them only after getBaseActivity().hasUserChecked() passes and the cached
 * identity status is checked. Logging out clears the token, the cache, the IM session and the
 * login flag before the login screen opens.
 */
package com.jalribex.limicampus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.about.AboutActivity;
import com.jalribex.limicampus.activity.about.FeedBackActivity;
import com.jalribex.limicampus.activity.cash.MyBalanceActivity;
import com.jalribex.limicampus.activity.login.CheckPassActivity;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.activity.user.ModifyStudentInfoActivity;
import com.jalribex.limicampus.activity.user.MyMomentActivity;
import com.jalribex.limicampus.activity.user.MyOrderActivity;
import com.jalribex.limicampus.activity.user.UserDetailActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.application.UnreadMsgManager;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.user.FragmentUserReturn;
import com.jalribex.limicampus.nim.IMUserManager;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 我的界面
 */

public class FragmentUser extends BaseFragment implements View.OnClickListener
{

    TextView tvName;
    TextView tvCollege;

    ImageView imPortrait;
    ImageView imGender;

    LinearLayout btnAbout;

    LinearLayout btnCash;
    LinearLayout btnCheck;
    LinearLayout btnRequest;
    LinearLayout btnNews;
    LinearLayout btnFeedback;
    LinearLayout btnOrder;
    RelativeLayout btnUserDetail;

    TextView tvCash;
    TextView tvChecked;
    TextView tvMoment;
    TextView tvRequest;
    TextView btnLogout;

    TitleBar titleBar;

    /**
     * Holds the status last drawn by refreshUserStatus; the "my verification" click routes on this
     * field rather than reading the cache again.
     */
    CacheUtils.IDENTITY_STATUS user_status = CacheUtils.IDENTITY_STATUS.unchecked;

    @Override
    protected int getViewLayoutId()
    {
        return R.layout.user_fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Fetching from the server is asynchronous, so a logged-in user first sees the values
        // already on screen and sees new ones when the callback redraws; a logged-out user is
        // redrawn at once from the cache.
        super.onResume();
        //保证每次显示界面时刷新界面
        if (LiMiCampusApplication.isLogin())
            refreshUserInfoFromServer();
        else
            refreshUserInfoFromCache();
    }

    /**
     * hide----------show
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Showing or hiding a fragment with a transaction does not call onResume, so the same
        // refresh is repeated here, but only when the fragment becomes visible.
        if (!hidden)
        {
            // Applied again on every show, so the status bar text is set for this screen whenever
            // it reappears.
            getBaseActivity().setStatusTextColorLight();
            if (LiMiCampusApplication.isLogin())
                refreshUserInfoFromServer();
            else
                refreshUserInfoFromCache();
        }
    }

    /**
     * 个人主页动态等
     */
    public void refreshUserInfoFromServer()
    {
        // onError is empty, so a failed request leaves the screen and the cache as they were.
        DataProviderCenter.getInstance().getUserMainInfo(new HttpDataCallBack()
        {
            @Override
            public void onComplete(Object content)
            {
                // Only a successful response whose "data" node parses into a FragmentUserReturn
                // changes anything; any other response is ignored.
                if (JsonUtils.isSuccess(content.toString(), false))
                {
                    String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                    FragmentUserReturn userInfo = JsonUtils.getObject(data, FragmentUserReturn.class);
                    // IM login runs only when the cache did not already say checked and the server
                    // now reports checked. The server's integer status is compared with the enum
                    // constant's ordinal, so the order of IDENTITY_STATUS constants must match the
                    // server's codes.
                    if (userInfo != null)
                    {
                        //如果用户不是在公共信息缓存中读取的认证信息，而是从服务器刷新时，就需要登录IM
                        if (CacheUtils.getIdentity_status() != CacheUtils.IDENTITY_STATUS.checked &&
                                userInfo.getUser_info().getUser_info_status() == CacheUtils.IDENTITY_STATUS.checked.ordinal())
                        {
                            //登录IM
                            IMUserManager.getUserToken(new IMUserManager.OnLogin()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    // After IM login succeeds, system messages are observed first
                                    // and unread counts are initialised after that.
                                    IMUserManager.observeSystemMessage();//监听系统消息
                                    UnreadMsgManager.init();
                                }

                                // A failed IM login is silent; the profile data is still cached
                                // and shown below.
                                @Override
                                public void onFail()
                                {

                                }
                            });
                        }

                        //刷新到公共信息缓存中
                        CacheUtils.refreshUserInfo(userInfo);
                        // Must follow CacheUtils.refreshUserInfo, because the redraw reads every
                        // value back from the cache rather than from userInfo.
                        refreshUserInfoFromCache();
                    }
                }
            }

            @Override
            public void onError(int errorCode)
            {

            }
        });
    }

    /**
     * 从缓存中用户信息刷新(姓名、头像等)
     */
    private void refreshUserInfoFromCache()
    {
        // Also reached from the network callback, which can arrive after the view is gone, and
        // from initView; without a view the widget fields cannot be updated safely.
        if (getView() == null)
            return;
        // Two decimal places, so a cash value of 12.5 is shown as "￥12.50".
        tvCash.setText("￥" + String.format("%.2f", CacheUtils.getCash()));
        // Prefixing an empty string turns the count into a String, so setText shows the digits
        // instead of taking a number as a resource id.
        tvMoment.setText("" + CacheUtils.getAction());
        tvName.setText(CacheUtils.getTrue_name());
        // An empty college name shows "待认证" (pending verification); otherwise the text is "College
        // | Major".
        if ("".equals(CacheUtils.getCollege().getName()))
            tvCollege.setText("待认证");
        else
            tvCollege.setText(CacheUtils.getCollege().getName() + " | " + CacheUtils.getMajor().getName());

        ImageUtils.showRoundPhoto(getActivity(), CacheUtils.getHead_pic(), R.drawable.touxiang, imPortrait);
        // Only the exact string "男" (male) gets the boy icon; anything else, including null or
        // empty, gets the girl icon.
        if ("男".equals(CacheUtils.getGender()))
        {
            imGender.setImageResource(R.drawable.xb_ic_boy);
        } else//女
        {
            imGender.setImageResource(R.drawable.xb_ic_girl);
        }

        //更新认证按鈕
        refreshUserStatus(CacheUtils.getIdentity_status());
        // The button text follows the same login flag that onClick checks: "立即登录" (log in now)
        // when logged out, "退出登录" (log out) when logged in.
        if (!LiMiCampusApplication.isLogin())
            btnLogout.setText("立即登录");
        else
            btnLogout.setText("退出登录");
    }

    @Override
    protected void initView()
    {
        // Every lookup goes through getView(), so the fragment's view must already exist; the
        // refresh methods below depend on these fields being set first.
        tvName = (TextView) getView().findViewById(R.id.user_name);
        tvCollege = (TextView) getView().findViewById(R.id.user_school);
        imPortrait = (ImageView) getView().findViewById(R.id.img_portrait);
        imGender = (ImageView) getView().findViewById(R.id.user_gender);

        btnAbout = (LinearLayout) getView().findViewById(R.id.about);
        btnAbout.setOnClickListener(this);
        btnCash = (LinearLayout) getView().findViewById(R.id.cash);
        btnCash.setOnClickListener(this);
        btnCheck = (LinearLayout) getView().findViewById(R.id.check);
        btnCheck.setOnClickListener(this);
        btnRequest = (LinearLayout) getView().findViewById(R.id.request);
        btnRequest.setOnClickListener(this);
        btnNews = (LinearLayout) getView().findViewById(R.id.action);
        btnNews.setOnClickListener(this);
        btnFeedback = (LinearLayout) getView().findViewById(R.id.feedback);
        btnFeedback.setOnClickListener(this);
        btnUserDetail = (RelativeLayout) getView().findViewById(R.id.btn_user_detail);
        btnUserDetail.setOnClickListener(this);
        btnOrder = (LinearLayout) getView().findViewById(R.id.order);
        btnOrder.setOnClickListener(this);

        tvCash = (TextView) getView().findViewById(R.id.tv_cash);
        tvChecked = (TextView) getView().findViewById(R.id.tv_ischecked);
        tvMoment = (TextView) getView().findViewById(R.id.tv_news);
        tvRequest = (TextView) getView().findViewById(R.id.tv_request);
        btnLogout = (TextView) getView().findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        // Sets a default label, which refreshUserInfoFromCache on the next line immediately
        // replaces with the cached status.
        refreshUserStatus(CacheUtils.IDENTITY_STATUS.unchecked);
        refreshUserInfoFromCache();

        titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        // Only a centre title is shown; a left click closes the host activity with a left-right
        // animation, and a right click does nothing.
        titleBar.show(null, "我的", null);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener()
        {
            @Override
            public void onLeft()
            {
                getBaseActivity().finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
            }

            @Override
            public void onRight()
            {

            }
        });

    }

    private void refreshUserStatus(CacheUtils.IDENTITY_STATUS userStatus)
    {
        // Any value other than checked, checking or failed, null included, maps to unchecked, so
        // the switch below always gets a non-null value and always sets a label.
        if (userStatus == CacheUtils.IDENTITY_STATUS.checked)
            this.user_status = CacheUtils.IDENTITY_STATUS.checked;
        else if (userStatus == CacheUtils.IDENTITY_STATUS.checking)
            this.user_status = CacheUtils.IDENTITY_STATUS.checking;
        else if (userStatus == CacheUtils.IDENTITY_STATUS.failed)
            this.user_status = CacheUtils.IDENTITY_STATUS.failed;
        else
            this.user_status = CacheUtils.IDENTITY_STATUS.unchecked;

        switch (user_status)
        {
            //用户状态 unchecked, //用户状态-未认证
            //checking, //用户状态-认证中
            //checked, //用户状态-认证成功
            //failed, //用户状态-认证失败
            case checked:
                tvChecked.setText("已认证");
                break;
            case checking:
                tvChecked.setText("认证中");
                break;
            case unchecked:
                tvChecked.setText("未认证");
                break;
            case failed:
                tvChecked.setText("认证失败");
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Taps are dispatched by view id; ids not listed fall to default and do nothing.
        switch (v.getId())
        {
            case R.id.about:
                getBaseActivity().startWithAnim(AboutActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            // When hasUserChecked passes but the cached status is not checked, this tap opens
            // nothing. MyBalanceActivity is started for a result with REQUEST_USER_INFO_REFRESH.
            case R.id.cash: //金额
                //判断登录
                if (getBaseActivity().hasUserChecked())
                {
                    //判断认证
                    if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.checked)
                        getBaseActivity().startForResultWithAnim(MyBalanceActivity.class, BaseActivity.REQUEST_USER_INFO_REFRESH, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.check: //我的认证
                // Routes on the user_status field: a checked user sees the pass screen, a user
                // still being checked sees the waiting screen, and both unchecked and failed go to
                // the student-info form.
                if (user_status == CacheUtils.IDENTITY_STATUS.checked)//学生已认证
                    getBaseActivity().startWithAnim(CheckPassActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                else if (user_status == CacheUtils.IDENTITY_STATUS.unchecked)//学生未认证
                    getBaseActivity().startWithAnim(ModifyStudentInfoActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                else if (user_status == CacheUtils.IDENTITY_STATUS.checking)//学生认证中
                    getBaseActivity().startWithAnim(CheckingActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                else //认证失败
                    getBaseActivity().startWithAnim(ModifyStudentInfoActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            // Same login and verification gates as the balance entry, but opens MyMomentActivity
            // without asking for a result.
            case R.id.action: //发布
                //判断登录
                if (getBaseActivity().hasUserChecked())
                {
                    //判断认证
                    if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.checked)
                        getBaseActivity().startWithAnim(MyMomentActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            // Feedback needs only hasUserChecked, not a checked identity status.
            case R.id.feedback: //意见反馈
                //判断登录
                if (getBaseActivity().hasUserChecked())
                    getBaseActivity().startWithAnim(FeedBackActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.btn_user_detail://个人主页
                // The profile detail screen has no login or verification gate and is started for a
                // result with the same request code as the balance screen.
                getBaseActivity().startForResultWithAnim(UserDetailActivity.class, BaseActivity.REQUEST_USER_INFO_REFRESH, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            // Two nested ifs: MyOrderActivity opens only when both the login check and the checked
            // status pass.
            case R.id.order: //我的预约
                //判断登录和认证
                if (getBaseActivity().hasUserChecked())
                    if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.checked)
                        getBaseActivity().startWithAnim(MyOrderActivity.class, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.btn_logout://注销
                // A logged-out tap still runs logout() to clear anything left over and then opens
                // the login screen at once, with no dialog.
                if (!LiMiCampusApplication.isLogin())
                {
                    logout();
                    getBaseActivity().startWithAnim(LoginActivity.class, BaseActivity.CHANGE_MODE.UP_DOWN);
                } else
                {
                    // A logged-in user must confirm "是否退出当前账号？" (log out of the current account?);
                    // onCancel leaves everything as it is.
                    DialogUtils.showDialog(getActivity(), "是否退出当前账号？", new DialogUtils.DialogCallBack()
                    {
                        @Override
                        public void onOk()
                        {
                            logout();
                            getBaseActivity().startWithAnim(LoginActivity.class, BaseActivity.CHANGE_MODE.UP_DOWN);
                        }

                        @Override
                        public void onCancel()
                        {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    /**
     * 注销当前用户信息
     */
    private void logout()
    {
        // Clears the stored id and token, then the cached profile, then the IM session, and sets
        // the login flag last. On the next resume, isLogin() is false, so only the cleared cache
        // is drawn and the button reads "立即登录".
        AppUtils.clearUserIdToken();
        CacheUtils.clearAll();
        IMUserManager.logout();
        LiMiCampusApplication.setLogin(false);
    }
}
