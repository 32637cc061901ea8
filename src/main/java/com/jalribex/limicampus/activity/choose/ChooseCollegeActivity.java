/*
 * Shows a list of colleges fetched from the server, sorted and grouped by the first letter of each
 * name's pinyin, and returns the tapped college to the screen that started it. onCreate requests
 * the list. On success the parsed colleges go into collegeList, and getAllData turns them into
 * SideChooseItem rows in list. It also fills map from each index letter to the first row of that
 * letter's group, and then the adapter is told to redraw. Both the adapter and the side bar
 * listener read map: the adapter to decide which rows show a letter header, the listener to jump
 * to a letter's first row. Tapping a row puts its name and id in the result intent and finishes.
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
import com.jalribex.limicampus.http.bean.user.College;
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
 * 选择学校的Activity
 */
public class ChooseCollegeActivity extends BaseActivity {

    private TextView txtShowCurrentLetter;
    private SideChooseBar sideBar;
    private ListView listView;
    private SideBarItemAdapter sideBarItemAdapter;
    /**
     * Rows the adapter shows. getAllData swaps in a new sorted list on each load, and the adapter
     * reads this field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<SideChooseItem> list = new ArrayList<>();
    /**
     * Maps an index letter to the position of the first row with that letter in the sorted list.
     * It drives both the letter headers and the side bar jumps.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Parsed server response. getAllData builds its rows from this field, not from the argument
     * passed to refreshSchoolList.
     */
    private List<College> collegeList = new ArrayList<>();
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
                // A letter with no colleges gives -1, and the list stays where it is.
                int currentPosition = getCurrentPosition(string);
                if (currentPosition != -1) {
                    listView.setSelection(currentPosition);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // No header views are added to the ListView, so position indexes list directly.
                String college = list.get(position).getName();
                String schoolID = list.get(position).getId();
                Intent intent = new Intent();
                // The result carries the name under "college" and the id under "collegeID". The
                // starting screen must read these keys.
                intent.putExtra("college", college);
                intent.putExtra("collegeID", schoolID);
                setResult(RESULT_OK, intent);
                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_school;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从网络读取高校列表
        DataProviderCenter.getInstance().getSchoolList(new HttpDataCallBack() {
            @Override
            public void onError(int iReturn) {
            }

            @Override
            public void onComplete(Object oObject) {
                // Only a response that JsonUtils reports as successful is parsed. Failed responses
                // and onError leave the rows as they were, which is empty on first load.
                if (JsonUtils.isSuccess(oObject.toString())) {
                    // The field must be assigned before refreshSchoolList, because getAllData
                    // reads collegeList rather than its argument.
                    collegeList = JsonUtils.getObjectListFromNode(oObject.toString(), "data", College.class);
                    refreshSchoolList(collegeList);
                }
            }
        });
    }

    private void refreshSchoolList(List<College> centerList) {
        // A null parse result keeps the current rows on screen.
        if (null == centerList)
            return;
        getAllData();
        // Must run after getAllData, and needs the adapter created in initView.
        sideBarItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sideBar.refresh();
    }

    /**
     * Adapter over list. Each row has a letter header (t1) above the name (t2).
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
            // The row id is simply the position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated only when ListView has no recycled row. The ViewHolder kept in
            // the tag avoids repeating findViewById on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ChooseCollegeActivity.this).inflate(R.layout.act_two_sidechoose_item, null);
                viewHolder.txtFirstLetter = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.t2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setText(list.get(position).getName());
            String fistLetter = list.get(position).getFistletter();
            // The header shows only on the first row of its group, where map holds this position.
            // For example, sorted letters #, B, B, D give map {#=0, B=1, D=3}, so rows 0, 1 and 3
            // show a header and row 2 does not. The else branch hides a header a recycled row may
            // still show.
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
     * Rebuilds list from collegeList with one row per college, holding its name, its coid as the
     * id and an index letter. It then sorts the rows by letter and records each letter's first row
     * in map.
     */
    private void getAllData() {
        list = new ArrayList<>();
        for (int i = 0; i < collegeList.size(); i++) {
            SideChooseItem school = new SideChooseItem();
            school.setName(collegeList.get(i).getName());
            school.setId(collegeList.get(i).getCoid());
            String pinyin = null;
            try {
                // getShortPinyin gives the initials of each character, so a name whose short
                // pinyin is "bjdx" is filed under "B". On PinyinException a toast shows and pinyin
                // stays null, so the row falls under "#".
                pinyin = PinyinHelper.getShortPinyin(collegeList.get(i).getName());
            } catch (PinyinException e) {
                DialogUtils.showShortToast("PinyinException");
                e.printStackTrace();
            }
            // The first character of the short pinyin picks the index letter. It is upper-cased so
            // "b" and "B" fall into one group.
            // A name without pinyin (empty, or one the table can't convert) goes under "#".
            String ch = pinyin == null || pinyin.isEmpty() ? "#" : String.valueOf(pinyin.charAt(0)).toUpperCase();
            char fistLetter = ch.charAt(0);
            // Anything outside A–Z after upper-casing, such as a leading digit or "#" itself, is
            // filed under "#".
            if (fistLetter >= 'A' && fistLetter <= 'Z') {
                school.setFistletter(String.valueOf(fistLetter));
            } else
                school.setFistletter("#");
            list.add(school);
        }
        // With no rows there is nothing to sort, and map cannot be seeded from row 0.
        if (list.size() == 0)
            return;
        // Only the index letter is compared. Collections.sort is stable, so rows with the same
        // letter keep the server's order. "#" (0x23) sorts before "A" (0x41), so that group comes
        // first.
        Collections.sort(list, new Comparator<SideChooseItem>() {
            @Override
            public int compare(SideChooseItem one, SideChooseItem two) {
                String letterOne = one.getFistletter();
                String letterTwo = two.getFistletter();
                return letterOne.compareTo(letterTwo);
            }
        });

        // Seeds the map with row 0, then records a position each time the letter changes. Because
        // the list is sorted, each letter forms one run, so each key gets the first index of its
        // run.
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
        // Returns -1 for a letter with no rows, which the side bar listener treats as "don't
        // scroll".
        if (map.get(letter) != null)
            return map.get(letter);
        else
            return -1;
    }

}
