/*
 * Renders one topic entry, either as a title header or as a full post with avatar, author info,
 * counters, favor state and at most one photo. The hosting context must be a BaseActivity, because
 * every constructor casts to it and it is then used for image loading, dialogs and navigation.
 * refreshInfo binds a TopicItem to the views that initView inflated, and the click handlers then
 * act on that bound item: favoring, opening comments or the author's profile, and a popup menu
 * whose choices go through postFunction. Server results update the shared topicItem and isFavored
 * state and report deletions or blocks through OnNeedRefresh.
 */
package com.jalribex.limicampus.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.activity.topic.TopicCommentsActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.HttpParam;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.PhoneUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.model.TopicItem;

import java.util.ArrayList;
import java.util.List;

public class TopicView extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
	
	/**
	 * Handles the popup built in onClick, and every path returns false. Block and report go
	 * straight to the server, delete asks for confirmation first, and send message opens a chat
	 * only when the messaging client reports LOGINED.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
        switch (item.getItemId())
        {
            //设置屏蔽
            case R.id.black:
            	postFunction(HttpParam.MORE.black);
                break;
            //举报
            case R.id.report:
            	postFunction(HttpParam.MORE.report);
            	break;
            //删除
            case R.id.delete:
            	DialogUtils.showDialog(baseActivity, "删除动态后，将无法恢复此动态", new DialogUtils.DialogCallBack()
				{
					
					@Override
					public void onOk()
					{
						postFunction(HttpParam.MORE.delete);
					}
					
					@Override
					public void onCancel()
					{
					}
				});
               break;
            case R.id.sendmsg:
            {
            	if (NIMClient.getStatus() == StatusCode.LOGINED) {
					NimUIKit.startP2PSession(baseActivity, topicItem.getUserId());
				}else {
					// When not logged in, no session is opened; hasUserChecked only decides
					// between returning early and falling through, and both paths return false.
					if (!baseActivity.hasUserChecked()) {
						return false;
					}
				}
            }
                break;
            default:
                break;
        }
		return false;
	}
	
	/**
	 * Item bound by refreshInfo; click handlers and server callbacks read it, so refreshInfo must
	 * run before any click is handled.
	 */
	TopicItem topicItem;
	
	ImageView imPortrait;
	ImageView imPortraitTitle;
	TextView tvName;
	TextView tvNameTitle;
	ImageView imGender;
	TextView tvTitle;
	TextView tvContent;
	RelativeLayout topicItemContainer;
	LinearLayout topicTitleContainer;
	TextView tvTime;
	TextView tvWatch;
	TextView tvComment;
	TextView tvFavor;
	ImageView btnMore;
	TextView tvCollege;
	GridLayout imageContainer;
	LinearLayout btnComment,btnFavor;
	ImageView imFavor;
	ImageView imComment;
	private LinearLayout detailContainer;
	TextView tvDetailTitle;
	TextView tvDetail;

	BaseActivity baseActivity;
	OnNeedRefresh onNeedRefresh;
	TextView tvUserTitle;
	/**
	 * Mirrors the item's isFavored flag, where "1" means true; it is set in refreshInfo and
	 * flipped by addFavor after a successful request.
	 */
	boolean isFavored = false;
	
	public static enum TYPE
	{
		list,
		comment;
	}
	/**
	 * Null unless set; onClick treats any value other than comment, including null, as list mode.
	 */
	TYPE type;
	
	
	public TYPE getType()
	{
		return type;
	}

	public void setType(TYPE type)
	{
		this.type = type;
	}

	public void setOnComment(OnComment onComment)
	{
		this.onComment = onComment;
	}

	public void setOnNeedRefresh(OnNeedRefresh onNeedRefresh)
	{
		this.onNeedRefresh = onNeedRefresh;
	}


	OnComment onComment;
	
	/**
	 * Every constructor casts the context to BaseActivity, so any other Context throws
	 * ClassCastException. Only the four-argument form binds an item; the others need refreshInfo
	 * before clicks.
	 */
	public TopicView(Context context)
	{
		super(context);
		baseActivity = (BaseActivity) context;
		initView(context);

	}

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
		baseActivity = (BaseActivity) context;
        initView(context);
    }

    public TopicView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
		baseActivity = (BaseActivity) context;
        initView(context);
    }

	public TopicView(Context context, TopicItem topicItem, TYPE type, OnNeedRefresh onNeedRefresh)
	{
		super(context);
		baseActivity = (BaseActivity) context;

		this.onNeedRefresh = onNeedRefresh;
		this.type =type;
		initView(context);
		refreshInfo(topicItem);
	}
	
	public TopicItem getTopicItem()
	{
		return topicItem;
	}

	/**
	 * Title items show only the title container with name and detail, and other items show the
	 * normal layout. Gender values other than the male string, including null, show the girl icon.
	 * isFavored is reset from the item here so that addFavor toggles from the server's state.
	 */
	public void refreshInfo(TopicItem topicItem)
	{
		this.topicItem = topicItem;
		if (topicItem.isTitle())
		{
			topicTitleContainer.setVisibility(VISIBLE);
			topicItemContainer.setVisibility(GONE);
			tvTitle.setText(topicItem.getName());
			tvContent.setText(topicItem.getDetail());
		}else
		{
			
			topicTitleContainer.setVisibility(GONE);
			topicItemContainer.setVisibility(VISIBLE);
			ImageUtils.showRoundPhoto(baseActivity, topicItem.getHead_pic(), R.drawable.touxiang, imPortrait);
			
			showPhotos();
			// Only an empty string hides the whole detail block.
			if ("".equals(topicItem.getDetail()))
			{
				detailContainer.setVisibility(GONE);
			}else
			{
				detailContainer.setVisibility(VISIBLE);
				
				if ("".equals(topicItem.getDetail()))
				{
					tvDetail.setVisibility(GONE);
				}else
				{
					tvDetail.setVisibility(VISIBLE);
					tvDetail.setText(topicItem.getDetail());
				}
			}
			tvName.setText(topicItem.getName());
			
			tvWatch.setText(topicItem.getWatch());
			tvTime.setText(topicItem.getTime());
			tvFavor.setText(topicItem.getFavor());
			tvComment.setText(topicItem.getComment());
			tvCollege.setText(topicItem.getCollege()+" | "+topicItem.getMajor());
			if ("男".equals(topicItem.getGender()))
			{
				imGender.setImageResource(R.drawable.xb_ic_boy);
			}else
			{
				imGender.setImageResource(R.drawable.xb_ic_girl);
			}
			if ("1".equals(topicItem.getIsFavored()))
			{
				isFavored = true;
				imFavor.setImageResource(R.drawable.btn_zan_pre);
			}else
			{
				isFavored = false;
				imFavor.setImageResource(R.drawable.btn_zan_nor);
			}
		}
	}

	
	public void refreshInfoInComment(TopicItem topicItem)
	{
		this.topicItem = topicItem;
		refreshInfo(topicItem);

	}

	/**
	 * Rebuilds the image grid from the item's photo URL. The list holds at most that one URL, and
	 * a null or empty URL hides the grid. Each image opens ShowImagesDialog at its own index
	 * within the same list.
	 */
	private void showPhotos()
	{
		imageContainer.setVisibility(VISIBLE);
		imageContainer.removeAllViews();
		final List<String> list = new ArrayList<String>();
		if(topicItem.getPhotoUrl()!=null && !"".equals(topicItem.getPhotoUrl())){
			list.add(topicItem.getPhotoUrl());
		}
		final int size = list.size();
		if (list.isEmpty())
		{
			imageContainer.setVisibility(GONE);
		}else
		{
			if (size == 0)
			{
				imageContainer.setVisibility(GONE);
			}else
			{
				imageContainer.setVisibility(VISIBLE);
				int screenWidth = PhoneUtils.getScreenWidthPixels();
				LinearLayout.LayoutParams params ;
				switch (size)
				{
				case 1:
					imageContainer.setRowCount(1);
					imageContainer.setColumnCount(1);
					
					// Example with a 1080px screen: width is 1080 minus dip2px(0), plus 2, so
					// about 1082; height is 1082/4*3 with integer division, 270*3 = 810, a 4:3
					// box.
					params = new LinearLayout.LayoutParams(getAveItemWidth(1, 0), getAveItemWidth(1, 0)/4*3);
					break;
					
				case 2:
					imageContainer.setRowCount(1);
					imageContainer.setColumnCount(2);
					
					params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(130),ScreenUtil.dip2px(130));
					params.setMargins(8, 8, 8, 8);
					break;
					
				
				case 3:
					imageContainer.setRowCount(1);
					imageContainer.setColumnCount(3);
					
					// With a 1080px screen: (1080-156)/3 = 308px per side.
					params =  new LinearLayout.LayoutParams((screenWidth-156)/3,(screenWidth-156)/3);
					params.setMargins(8, 8, 8, 8);
					break;
				case 4:
					imageContainer.setRowCount(2);
					imageContainer.setColumnCount(2);
					params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(130),ScreenUtil.dip2px(130));
					params.setMargins(8, 8, 8, 8);
					break;
				
				default:
					imageContainer.setRowCount(3);
					imageContainer.setColumnCount(3);
					// With a 1080px screen: 1080/3-40 = 320px per side.
					params =  new LinearLayout.LayoutParams(screenWidth/3-40,screenWidth/3-40);
					params.setMargins(8, 8, 8, 8);
					break;
				}
				for (int i = 0; i < size; i++)
				{
					final ImageView imageView = new ImageView(baseActivity);
					imageView.setLayoutParams(params);
					// Copied to a final local so each click listener keeps its own position.
					final int index = i;
					imageView.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							ShowImagesDialog dialog = new ShowImagesDialog(baseActivity, list, index);
							dialog.showImages();
						}
					});
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageUtils.showPhoto(baseActivity, list.get(i), R.drawable.loading_img, imageView);
					imageContainer.addView(imageView);
				}
			}
		}
		
	}

	/**
	 * Inflates the layout into this view and caches its children; the more button, the avatar, and
	 * the favor and comment buttons all route to onClick.
	 */
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.topic_item, this);
		topicItemContainer = (RelativeLayout) findViewById(R.id.topic_normal);
		topicTitleContainer = (LinearLayout) findViewById(R.id.topic_title);
		tvTitle = (TextView) findViewById(R.id.tv_topic_title);
		tvContent = (TextView) findViewById(R.id.tv_topic_content);
		detailContainer = (LinearLayout) findViewById(R.id.detail);
		btnMore = (ImageView) findViewById(R.id.btn_more);
		
		btnMore.setOnClickListener(this);
		
		tvCollege = (TextView) findViewById(R.id.college);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		tvDetail = (TextView) findViewById(R.id.detail_txt);
		tvFavor = (TextView) findViewById(R.id.tv_favor);
		tvName = (TextView) findViewById(R.id.name);
		tvTime = (TextView) findViewById(R.id.time);
		tvWatch = (TextView) findViewById(R.id.tv_watch);
		imComment = (ImageView) findViewById(R.id.icon_comment);
		imFavor = (ImageView) findViewById(R.id.icon_favor);
		imPortrait = (ImageView) findViewById(R.id.img_portrait);
		imPortrait.setOnClickListener(this);
		imGender = (ImageView) findViewById(R.id.gender);
	
		imageContainer = (GridLayout) findViewById(R.id.photo_container);
		
		btnComment = (LinearLayout) findViewById(R.id.btn_comment);
		btnFavor = (LinearLayout) findViewById(R.id.btn_favor);

		
		btnFavor.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		tvCollege.setSelected(true);
		
	}
	
	
	/**
	 * Splits the screen width into num columns after subtracting dip2px((num-1)*margin) for the
	 * gaps, then adds 2px. For example, 1080px with num 3 and margin 0 gives 360+2 = 362.
	 */
	private int getAveItemWidth(int num,int margin)
	{
		int screenWidth = PhoneUtils.getScreenWidthPixels();
		
		int w = (screenWidth-ScreenUtil.dip2px((num-1)*margin))/num;
		
		return w+2;
	}
	
	
	
	/**
	 * Comment opens TopicCommentsActivity for a result with this item, unless the view is in
	 * comment mode, where it calls onComment if one is set.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent ;
		switch (v.getId())
		{
		case R.id.btn_comment:
			{
				if (this.type != TYPE.comment)
				{
					intent = new Intent();
					intent.setClass(baseActivity, TopicCommentsActivity.class);
					intent.putExtra("topicItem", topicItem);
					baseActivity.startForResultWithAnim(intent, BaseActivity.REQUEST_COMMENT_CHANGE, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
				}else if (onComment != null)
				{
					onComment.onComment();
				}
			}
			break;
		case R.id.btn_favor:
			addFavor();
			break;
			
		case R.id.btn_more:
			{
				Context wrapper = new ContextThemeWrapper(baseActivity, R.style.menu);
				PopupMenu popup = new PopupMenu(wrapper, btnMore);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.more, popup.getMenu());
				// Owners keep delete but lose send message, block and report; anyone else loses
				// only delete.
				if (!LiMiCampusApplication.getUserId_2().equals(topicItem.getUserId()))
				{
					popup.getMenu().removeItem(R.id.delete);
					
				}else
				{
					popup.getMenu().removeItem(R.id.sendmsg);
					popup.getMenu().removeItem(R.id.black);
					popup.getMenu().removeItem(R.id.report);
				}
				popup.setOnMenuItemClickListener(this);
				popup.show();
			}
			break;
			case R.id.img_portrait:
			{
				intent = new Intent();
				intent.setClass(baseActivity, FriendDetailActivity.class);
					intent.putExtra("userId", topicItem.getUserId());
				baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a favor request for the item's action id. Errors are ignored, so the icon and count
	 * stay unchanged. On success the flag is flipped and written back to the item, and a numeric
	 * count moves by one: "12" becomes "13" when favoring and "11" when unfavoring. A non-numeric
	 * count is left as it is.
	 */
	private void addFavor()
	{
		DataProviderCenter.getInstance().topicFavor(topicItem.getTopicActionId(), new HttpDataCallBack()
		{
			
			@Override
			public void onError(int errorCode)
			{
			}
			
			@Override
			public void onComplete(Object content)
			{
				if(JsonUtils.isSuccess(content.toString()))
				{
					isFavored = !isFavored;
					String favoredFlag = "0";
					if(isFavored){
						favoredFlag ="1";
					}
					topicItem.setIsFavored(favoredFlag);
					if(isFavored){
						imFavor.setImageResource(R.drawable.btn_zan_pre);
					}else{
						imFavor.setImageResource(R.drawable.btn_zan_nor);
					}
					
					String num = topicItem.getFavor();
					if(StringUtils.isNumeric(num)){
						if(isFavored){
							
							num = String.valueOf(Integer.valueOf(num)+1);
							topicItem.setFavor(num);
							tvFavor.setText(num);
							
						}else{
							
							num = String.valueOf(Integer.valueOf(num)-1);
							topicItem.setFavor(num);
							tvFavor.setText(num);
						}
						 
					}
				}
			}
		});
	}
	
	/**
	 * Sends block, report or delete for the item, reading the user and action ids before the
	 * request. On success the server's msg is shown as a toast. Delete marks the item deleted and
	 * block marks the author defriended, and each then notifies onNeedRefresh; report only shows
	 * the toast.
	 */
	private void postFunction(final HttpParam.MORE type)
	{
		final String userId = topicItem.getUserId();
		final String actionId = topicItem.getTopicActionId();
		DataProviderCenter.getInstance().moreFuntionTopic(userId,actionId, type,new HttpDataCallBack()
		{
			
			@Override
			public void onError(int errorCode)
			{
			}
			
			@Override
			public void onComplete(Object content)
			{
				if(JsonUtils.isSuccess(content.toString())){
					String msg = JsonUtils.getValue(content.toString(), "msg");
					DialogUtils.showShortToast(msg);

					if(type==HttpParam.MORE.delete){
						topicItem.setDelete(true);
						if(onNeedRefresh!=null){
							// Passes a fixed string as uid and the deleted action id as fid.
							onNeedRefresh.onRefresh("notusehahaha",actionId);
						}
						
					}
					if(type==HttpParam.MORE.black){
						topicItem.setDefriend(true);
						if(onNeedRefresh!=null)
							onNeedRefresh.onRefresh(userId,actionId);
						
					}
				}
			}
		});
	}

	public static interface OnComment
	{
		void onComment();
	}

	public static interface OnNeedRefresh
	{
		void onRefresh(String uid,String fid);
	}

}
