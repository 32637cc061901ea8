/*
 * Shows the grade list fetched from the server, in server order, and returns the tapped grade to
 * the screen that started it. onCreate requests the list. On success the parsed grades replace
 * gradeList, getAllData copies each grade's name and id into SideChooseItem rows in list, and the
 * adapter redraws. The screen reuses the side-choose row layout but never shows its letter header,
 * and it has no side bar or letter grouping. Tapping a row puts its name and id in the result
 * intent and finishes with the left-right animation.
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

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.user.Grade;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.model.SideChooseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级的Activity
 */
public class ChooseGradeActivity extends BaseActivity {

    private ListView listView;
    private SideBarItemAdapter sideBarItemAdapter;
    /**
     * Rows the adapter shows. getAllData replaces this list on each load, and the adapter always
     * reads it through this field.
     */
    private List<SideChooseItem> list = new ArrayList<>();
    /**
     * Parsed response. getAllData reads this field, so it is assigned before refreshGradeList
     * runs.
     */
    private List<Grade> gradeList = new ArrayList<>();
    TitleBar titleBar;

    @Override
    protected void initView() {
        // 添加标题栏
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back", "选择年级", null);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

        listView = (ListView) findViewById(R.id.l1);
        sideBarItemAdapter = new SideBarItemAdapter();
        listView.setAdapter(sideBarItemAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // No header views are added, so position indexes list directly.
                String grade = list.get(position).getName();
                String gradeID = list.get(position).getId();
                Intent intent = new Intent();
                // The result keys "grade" and "gradeID" must match the keys the starting screen
                // reads.
                intent.putExtra("grade", grade);
                intent.putExtra("gradeID", gradeID);
                setResult(RESULT_OK, intent);
                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_grade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataProviderCenter.getInstance().getGradeList(new HttpDataCallBack() {
            @Override
            public void onError(int iReturn) {
            }

            @Override
            public void onComplete(Object oObject) {
                // Non-success responses and onError change nothing, so the list stays as it was,
                // which is empty on first load.
                if (JsonUtils.isSuccess(oObject.toString())) {
                    gradeList = JsonUtils.getObjectListFromNode(oObject.toString(), "data", Grade.class);
                    refreshGradeList(gradeList);
                }
            }
        });
    }

    private void refreshGradeList(List<Grade> centerList) {
        // A null parse result keeps the current rows. The adapter from initView must exist before
        // a successful response arrives.
        if (null == centerList)
            return;
        getAllData();
        sideBarItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    /**
     * Adapter over list, using the same row layout as the letter-grouped choosers.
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
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows bring their ViewHolder in the tag, so the view lookups happen only
            // when a row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ChooseGradeActivity.this).inflate(R.layout.act_two_sidechoose_item, null);
                viewHolder.txtFirstLetter = (TextView) convertView.findViewById(R.id.t1);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.t2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setText(list.get(position).getName());
            // Grades are not grouped by letter, so the header is hidden on every row.
            viewHolder.txtFirstLetter.setVisibility(View.GONE);
            return convertView;
        }

        public class ViewHolder {
            TextView txtFirstLetter;
            TextView txtName;
        }

    }

    /**
     * Builds one row per grade with its name and id, keeping the server's order. No pinyin,
     * sorting or letter map is needed because this screen has no side bar.
     */
    private void getAllData() {
        list = new ArrayList<>();
        for (int i = 0; i < gradeList.size(); i++) {
            SideChooseItem grade = new SideChooseItem();
            grade.setName(gradeList.get(i).getName());
            grade.setId(gradeList.get(i).getId());
            list.add(grade);
        }
        if (list.size() == 0)
            return;
    }

}
