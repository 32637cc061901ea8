/*
 * Feeds a ListView of comment notifications. Each CommentMsgItem row shows who commented, when,
 * the comment text, and a small preview of the moment or topic the comment was left on. bindData
 * stores the caller's list, and notifyDataSetChanged inserts or drops a sentinel item whose user
 * id equals NO_COMMENT, which getView draws as a placeholder row. Tapping the portrait opens the
 * commenter's detail screen. Tapping the preview opens the comment screen for that moment or
 * topic, chosen by the item's topic id.
 */
package com.jalribex.limicampus.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.CommentsActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.activity.topic.TopicCommentsActivity;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.view.model.CommentMsgItem;
import com.jalribex.limicampus.view.model.MomentItem;
import com.jalribex.limicampus.view.model.TopicItem;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class CommentMsgAdapter extends BaseAdapter {

    /**
     * Sentinel user id for the placeholder row, matched with ==; any item that carries this id is
     * drawn as the placeholder.
     */
    private static final int NO_COMMENT = -654756;

    /**
     * Shared with the caller rather than copied, so notifyDataSetChanged changes the caller's list
     * directly.
     */
    private List<CommentMsgItem> list;
    BaseActivity baseActivity;

    public void bindData(List<CommentMsgItem> list) {
        this.list = list;
    }

    public CommentMsgAdapter(BaseActivity activity) {
        baseActivity = activity;
    }

    /**
     * Skips both the tidy-up and the refresh while no list is bound. Example: an empty list
     * becomes [placeholder] and shows one row; once the caller adds three messages and calls
     * again, the size is 4, index 0 is the placeholder and is removed, and three rows are shown.
     */
    @Override
    public void notifyDataSetChanged() {
        if (list != null) {
            // an empty list shows a single "no comment" placeholder, which is dropped once real items arrive
            if (list.size() == 0) {
                CommentMsgItem commentItem = new CommentMsgItem();
                commentItem.setUserId(NO_COMMENT);
                list.add(commentItem);
            }
            // The placeholder can only sit at index 0, so that is the only slot checked; a list of
            // size 1 keeps it.
            if (list.size() > 1) {
                if (list.get(0).getUserId() == NO_COMMENT) {
                    list.remove(0);
                }
            }
            super.notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    /**
     * Positions serve as ids, so they are not stable once the placeholder is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Ten child views are looked up once per inflated row and cached in the holder set as the
        // view's tag, which recycled rows read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(baseActivity).inflate(R.layout.msg_comment_item, null);
            viewHolder.commentContainer = (RelativeLayout) convertView.findViewById(R.id.comment_container);
            viewHolder.noComment = (LinearLayout) convertView.findViewById(R.id.no_comment);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
            viewHolder.tvDetail = (EmojiconTextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.imGender = (ImageView) convertView.findViewById(R.id.im_gender);
            viewHolder.imPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            viewHolder.momentContainer = (FrameLayout) convertView.findViewById(R.id.moment);
            viewHolder.imMoment = (ImageView) convertView.findViewById(R.id.img_moment);
            viewHolder.tvMoment = (TextView) convertView.findViewById(R.id.tv_moment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets both the placeholder and the content visibility, since recycled views may
        // have been either kind before.
        if (list.get(position).getUserId() == NO_COMMENT) {
            viewHolder.noComment.setVisibility(View.VISIBLE);
            viewHolder.commentContainer.setVisibility(View.GONE);
        } else {
            viewHolder.noComment.setVisibility(View.GONE);
            viewHolder.commentContainer.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(list.get(position).getName());
            viewHolder.tvTime.setText(list.get(position).getTime());
            viewHolder.tvDetail.setText(list.get(position).getComments());
            // The preview takes the first source that applies, in this order: picture, then video,
            // then moment text. A picture or video counts whenever its value is not the empty
            // string, while the text must also be non-null.
            String txt = list.get(position).getMomentText();
            if (!"".equals(list.get(position).getMomentPic())) {
                viewHolder.imMoment.setVisibility(View.VISIBLE);
                viewHolder.tvMoment.setVisibility(View.GONE);
                ImageUtils.showPhoto(baseActivity, list.get(position).getMomentPic(), R.drawable.loading_img, viewHolder.imMoment);
            } else if (!"".equals(list.get(position).getMomentVideo())) {
                viewHolder.imMoment.setVisibility(View.VISIBLE);
                viewHolder.tvMoment.setVisibility(View.GONE);
                ImageUtils.showPhoto(baseActivity, list.get(position).getMomentVideo(), R.drawable.loading_img, viewHolder.imMoment);
            } else if (txt != null && !"".equals(txt)) {
                viewHolder.imMoment.setVisibility(View.GONE);
                viewHolder.tvMoment.setVisibility(View.VISIBLE);
                viewHolder.tvMoment.setText(txt);
            } else {
                // With nothing to preview, the image view stays visible and is emptied of any
                // picture a recycled row showed, as a new row is.
                viewHolder.imMoment.setVisibility(View.VISIBLE);
                viewHolder.tvMoment.setVisibility(View.GONE);
                Glide.with(baseActivity).clear(viewHolder.imMoment);
            }
            // The portrait is loaded rounded, with R.drawable.touxiang passed as the default
            // image.
            ImageUtils.showRoundPhoto(baseActivity, list.get(position).getProtrait(), R.drawable.touxiang, viewHolder.imPortrait);
            // Reads the item at tap time through the captured position, and each rebind replaces
            // the listener left on a recycled view.
            viewHolder.imPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, FriendDetailActivity.class);
                    MomentItem momentItem = new MomentItem();
                    // The message's sender details are copied into a MomentItem, which is the
                    // object handed to the detail screen.
                    momentItem.setInfoFromCommentMsgItem(list.get(position));
                    intent.putExtra("momentItem", momentItem);
                    baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
            });
            // Exact match on the literal picks the boy icon; every other value, null included,
            // falls to the girl icon.
            if ("男".equals(list.get(position).getGander())) {
                viewHolder.imGender.setImageResource(R.drawable.xb_ic_boy);
            } else {
                viewHolder.imGender.setImageResource(R.drawable.xb_ic_girl);
            }

            // Both branches start their screen through startForResultWithAnim with the same
            // REQUEST_COMMENT_CHANGE code. They differ in the item built, MomentItem or TopicItem,
            // in the screen opened and in the extra key used.
            viewHolder.momentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a topic id of -5345 means the comment belongs to a moment, not a topic
                    if (list.get(position).getTopicId() == CommentMsgItem.NOT_TOPIC_ID) {
                        MomentItem momentItem = new MomentItem();
                        momentItem.setInfoFromCommentMsgItem(list.get(position));
                        Intent intent = new Intent();
                        intent.setClass(baseActivity, CommentsActivity.class);
                        intent.putExtra("momentItem", momentItem);
                        baseActivity.startForResultWithAnim(intent, BaseActivity.REQUEST_COMMENT_CHANGE, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                    } else {
                        TopicItem topicItem = new TopicItem();
                        topicItem.setInfoFromCommentMsgItem(list.get(position));
                        Intent intent = new Intent();
                        intent.setClass(baseActivity, TopicCommentsActivity.class);
                        intent.putExtra("topicItem", topicItem);
                        baseActivity.startForResultWithAnim(intent, BaseActivity.REQUEST_COMMENT_CHANGE, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * Caches the views of one inflated row; it is stored as that row's tag and reused whenever the
     * row is recycled.
     */
    public class ViewHolder {
        RelativeLayout commentContainer;
        LinearLayout noComment;
        TextView tvName;
        TextView tvTime;
        ImageView imGender;
        ImageView imPortrait;
        EmojiconTextView tvDetail;
        FrameLayout momentContainer;
        ImageView imMoment;
        TextView tvMoment;
    }
}
