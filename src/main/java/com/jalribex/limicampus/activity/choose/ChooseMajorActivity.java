/*
 * Shows the majors of one school, fetched from the server, sorted and grouped by the first letter
 * of each name's pinyin, and returns the tapped major to the screen that started it. onCreate
 * reads the school id from the "schoolId" extra and requests that school's majors. On success they
 * go into majorList, and getAllData turns them into SideChooseItem rows in list. It also maps each
 * index letter to the first row of its group, and then the adapter redraws. The adapter uses that
 * map to place letter headers, and the side bar listener uses it to jump to a letter.
 */
package com.jalribex.limicampus.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.user.Major;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.SideChooseBar;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.SideChooseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择专业的Activity
 */
public class ChooseMajorActivity extends BaseActivity {

    private TextView txtShowCurrentLetter;
    private SideChooseBar sideBar;
    private ListView listView;
    private SideBarItemAdapter sideBarItemAdapter;
    /**
     * Rows the adapter shows. getAllData swaps in a new sorted list on each load, and the adapter
     * reads this field on every call.
     */
    private List<SideChooseItem> list = new ArrayList<>();
    /**
     * Maps an index letter to the first sorted row carrying it. It is shared by the header logic
     * and the side bar jumps.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Parsed response. getAllData reads this field rather than the argument of refreshMajorList.
     */
    private List<Major> majorList = new ArrayList<>();
    /**
     * School id taken from the starting intent. It is passed to getMajorList to choose whose
     * majors load.
     */
    private String mSchoolID;
    TitleBar titleBar;

    @Override
    protected void initView() {
        // 添加标题栏
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back", "选择学校", null);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

        txtShowCurrentLetter = (TextView) findViewById(R.id.t1);
        sideBar = (SideChooseBar) findViewById(R.id.s1);
        listView = (ListView) findViewById(R.id.l1);
        sideBar.setTextView(txtShowCurrentLetter);
        sideBarItemAdapter = new SideBarItemAdapter();
        listView.setAdapter(sideBarItemAdapter);

        sideBar.setOnChangeLis(new SideChooseBar.OnchangeString() {
            @Override
            public void setTextShow(boolean fac) {
            }

            @Override
            public void getChangeString(String string) {
                // -1 means no major starts with that letter, so the list does not move.
                int currentPosition = getCurrentPosition(string);
                if (currentPosition != -1) {
                    listView.setSelection(currentPosition);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no header views added, position is a direct index into list.
                String major = list.get(position).getName();
                String majorID = list.get(position).getId();
                Intent intent = new Intent();
                // The result holds the name under "major" and the id under "majorID". The starting
                // screen must use these keys.
                intent.putExtra("major", major);
                intent.putExtra("majorID", majorID);
                setResult(RESULT_OK, intent);
                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_major;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras() must return a bundle, so the starting intent needs extras that include
        // "schoolId".
        mSchoolID = intent.getExtras().getString("schoolId");
        //根据学校ID从网络读取专业列表
        DataProviderCenter.getInstance().getMajorList(mSchoolID, new HttpDataCallBack() {
            @Override
            public void onError(int iReturn) {
            }

            @Override
            public void onComplete(Object oObject) {
                // Only a success response is parsed. onError and failed responses leave the rows
                // unchanged.
                if (JsonUtils.isSuccess(oObject.toString())) {
                    // Assign the field first, because getAllData builds its rows from majorList.
                    majorList = JsonUtils.getObjectListFromNode(oObject.toString(), "data", Major.class);
                    refreshMajorList(majorList);
                }
            }
        });
    }

    private void refreshMajorList(List<Major> centerList) {
        // A null parse result keeps whatever rows are already shown.
        if (null == centerList)
            return;
        getAllData();
        // Runs after getAllData so the redraw sees the new list and map. It needs the adapter
        // created in initView.
        sideBarItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sideBar.refresh();
    }

    /**
     * Adapter over list. Each row has a letter header (t1) and a name (t2).
     */
    public class SideBarItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates only when no recycled row is offered. On reuse the ViewHolder comes back
            // from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ChooseMajorActivity.this).inflate(R.layout.act_two_sidechoose_item, null);
                viewHolder.txtFirstLetter = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.t2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setText(list.get(position).getName());
            String fistLetter = list.get(position).getFistletter();
            // The header shows only where map says this row starts its letter group. For example,
            // sorted letters A, A, C give {A=0, C=2}, so rows 0 and 2 get a header. The else
            // branch clears headers left on recycled rows.
            if (map.get(fistLetter) != null && map.get(fistLetter).equals(position)) {
                viewHolder.txtFirstLetter.setText(fistLetter);
                viewHolder.txtFirstLetter.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtFirstLetter.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView txtFirstLetter;
            TextView txtName;
        }

    }

    /**
     * Rebuilds list from majorList with one row per major, holding its name, its scid as the id
     * and an index letter. It then sorts the rows by letter and records where each letter starts.
     */
    private void getAllData() {
        list = new ArrayList<>();
        for (int i = 0; i < majorList.size(); i++) {
            SideChooseItem major = new SideChooseItem();
            major.setName(majorList.get(i).getName());
            major.setId(majorList.get(i).getScid());
            String pinyin = null;
            try {
                // Short pinyin is the initials of the name's characters, so "hxgc" gives "H". If
                // conversion throws, a toast shows and pinyin stays null, so the row goes under
                // "#".
                pinyin = PinyinHelper.getShortPinyin(majorList.get(i).getName());
            } catch (PinyinException e) {
                DialogUtils.showShortToast("PinyinException");
                e.printStackTrace();
            }
            // The index letter is the upper-cased first character of the short pinyin, so lower
            // and upper case land in one group.
            // A name without pinyin (empty, or one the table can't convert) goes under "#".
            String ch = pinyin == null || pinyin.isEmpty() ? "#" : String.valueOf(pinyin.charAt(0)).toUpperCase();
            char fistLetter = ch.charAt(0);
            // A first character outside A–Z, such as a digit or "#", puts the row under "#".
            if (fistLetter >= 'A' && fistLetter <= 'Z') {
                major.setFistletter(String.valueOf(fistLetter));
            } else
                major.setFistletter("#");
            list.add(major);
        }
        // An empty list skips sorting and map building, since row 0 would not exist.
        if (list.size() == 0)
            return;
        // Sorting by letter alone keeps the server's order within each letter, because
        // Collections.sort is stable. "#" sorts ahead of "A".
        Collections.sort(list, new Comparator<SideChooseItem>() {
            @Override
            public int compare(SideChooseItem one, SideChooseItem two) {
                String letterOne = one.getFistletter();
                String letterTwo = two.getFistletter();
                return letterOne.compareTo(letterTwo);
            }
        });

        // Starts from row 0's letter and stores a new key each time the letter changes while
        // walking the sorted list. Each key gets the first index of its run.
        String s = list.get(0).getFistletter();

        map.put(s, 0);
        for (int i = 0; i < list.size(); i++) {
            String fistletter = list.get(i).getFistletter();
            if (!s.equals(fistletter)) {
                s = fistletter;
                map.put(s, i);
            }
        }

    }

    private int getCurrentPosition(String letter) {
        // Returns -1 when no row has the letter, and the listener then leaves the list in place.
        if (map.get(letter) != null)
            return map.get(letter);
        else
            return -1;
    }

}
