/*
 * Feeds a ListView of comments under a post. bindData hands it a caller-owned list,
 * notifyDataSetChanged tidies that list before refreshing, and getView turns each CommentItem into
 * a row. A sentinel item whose user id equals NO_COMMENT stands in for an empty list:
 * notifyDataSetChanged inserts or removes it, and getView shows the row's placeholder layout when
 * it meets it. Tapping a commenter's portrait opens that user's detail screen. bindData only
 * stores the reference, so the placeholder rules apply once notifyDataSetChanged runs.
 */
package com.jalribex.limicampus.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.view.model.CommentItem;
import com.jalribex.limicampus.view.model.MomentItem;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Sentinel user id that marks the placeholder row; it is compared with equals against each
     * item's user id, so any item carrying this id is drawn as the placeholder.
     */
    private static final String NO_COMMENT = "NO_COMMENT_USER_ID_TAG";

    /**
     * The very list object passed to bindData, not a copy, so the placeholder is added to and
     * removed from the caller's own list.
     */
    private List<CommentItem> list;
    BaseActivity baseActivity;

    public void bindData(List<CommentItem> list) {
        this.list = list;
    }

    public CommentListAdapter(BaseActivity activity) {
        baseActivity = activity;
    }

    /**
     * Does nothing, not even a refresh, while no list is bound. Example: a bound empty list gets
     * the placeholder and shows one row; after the caller appends two comments and calls again,
     * the size is 3, the placeholder at index 0 is removed, and two rows remain.
     */
    @Override
    public void notifyDataSetChanged() {
        if (list != null) {
            // an empty list shows a single "no comment" placeholder, which is dropped once real items arrive
            if (list.size() == 0) {
                CommentItem commentItem = new CommentItem();
                commentItem.setUser_id(NO_COMMENT);
                list.add(commentItem);
            }
            // Only index 0 is checked, which is where the empty-list step puts the placeholder;
            // the size guard keeps a lone placeholder in place.
            if (list.size() > 1) {
                if (list.get(0).getUser_id().equals(NO_COMMENT)) {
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
     * Ids are plain positions, so every id shifts by one when the placeholder is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A new row caches its child views in a holder stored as the view's tag; a recycled row
        // reads that tag back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(baseActivity).inflate(R.layout.comment_item, null);
            viewHolder.tvCollege = (TextView) convertView.findViewById(R.id.college);
            viewHolder.commentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
            viewHolder.noComment = (LinearLayout) convertView.findViewById(R.id.no_comment);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
            viewHolder.tvDetail = (EmojiconTextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.imGender = (ImageView) convertView.findViewById(R.id.im_gender);
            viewHolder.imPortrait = (ImageView) convertView.findViewById(R.id.img_portrait);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both container visibilities are set on every bind, because a recycled view last used for
        // a placeholder may now show a real comment, and the reverse.
        if (list.get(position).getUser_id().equals(NO_COMMENT)) {
            viewHolder.noComment.setVisibility(View.VISIBLE);
            viewHolder.commentContainer.setVisibility(View.GONE);
        } else {
            viewHolder.noComment.setVisibility(View.GONE);
            viewHolder.commentContainer.setVisibility(View.VISIBLE);
            // A TextView runs a marquee ellipsis only while selected, so the state is set again on
            // each bind.
            viewHolder.tvCollege.setSelected(true);
            viewHolder.tvName.setText(list.get(position).getTrue_name());
            viewHolder.tvTime.setText(list.get(position).getCreate_time());
            viewHolder.tvDetail.setText(list.get(position).getContent());
            // Example: college "Arts" and school "North" give "Arts | North".
            viewHolder.tvCollege.setText(list.get(position).getCollege() + " | " + list.get(position).getSchool());
            ImageUtils.showRoundPhoto(baseActivity, list.get(position).getHead_pic(), R.drawable.touxiang, viewHolder.imPortrait);
            // The listener reads list.get(position) when tapped, not when bound, and each rebind
            // replaces the previous listener on the reused view.
            viewHolder.imPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, FriendDetailActivity.class);
                    // The commenter's details are copied into a MomentItem, which is the object
                    // the detail screen is given.
                    MomentItem momentItem = new MomentItem();
                    momentItem.setInfoFromCommentItem(list.get(position));
                    intent.putExtra("momentItem", momentItem);
                    baseActivity.startWithAnim(intent, BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                }
            });
            // Only a sex exactly equal to this literal gets the boy icon; any other value, null
            // included, gets the girl icon.
            if ("男".equals(list.get(position).getSex())) {
                viewHolder.imGender.setImageResource(R.drawable.xb_ic_boy);
            } else {
                viewHolder.imGender.setImageResource(R.drawable.xb_ic_girl);
            }
        }


        return convertView;
    }

    /**
     * Holds the row's child views; there is one instance per inflated row, kept as that row's tag.
     */
    public class ViewHolder {
        TextView tvCollege;
        LinearLayout commentContainer;
        LinearLayout noComment;
        TextView tvName;
        TextView tvTime;
        ImageView imGender;
        ImageView imPortrait;
        EmojiconTextView tvDetail;
    }
}
