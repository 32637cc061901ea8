/*
 * Runs a filter drawer inside the host activity's DrawerLayout. Each time the drawer opens it
 * requests the option lists, and a successful reply fills selectContainer with the college, major,
 * grade, gender and skill sections; each section is a GridView backed by a SelectAdapter. Picking
 * a college starts a second request that refills the major section. The adapters are created on
 * the first successful load and kept for the life of this object, while the section views are
 * inflated on every open and removed on every close. The OK button hands the current picks to
 * OnDrawerClose, and the clear button resets them.
 */
package com.jalribex.limicampus.view;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.adapter.SelectAdapter;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.moment.MomentSelectReturn;
import com.jalribex.limicampus.http.bean.moment.Skill;
import com.jalribex.limicampus.http.bean.user.College;
import com.jalribex.limicampus.http.bean.user.Grade;
import com.jalribex.limicampus.http.bean.user.Major;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.model.MomentSelectItem;

import java.util.ArrayList;
import java.util.List;

public class SelectDrawer {

  /**
   * Receives the picks when OK is pressed, in the order getFilterItem builds them; the list may be
   * empty, and the drawer stays open unless the callback closes it.
   */
  public interface OnDrawerClose {
    void onSelect(List<MomentSelectItem> item);
  }

  DrawerLayout selectDrawer;
  TextView btnClear;
  TextView btnOk;
  LinearLayout selectContainer;
  GridView collegeContainer;
  GridView majorContainer;
  GridView gradeContainer;
  GridView genderContainer;
  GridView skillContainer;
  ImageView collegeFold;
  ImageView majorFold;
  ImageView gradeFold;
  ImageView skillFold;

  /**
   * Options from the last accepted reply; the init methods read its colleges, grades and skills
   * from here.
   */
  MomentSelectReturn selectItemData;

  /**
   * Each limit is passed to its section's SelectAdapter and compared with the adapter's count to
   * set the section's starting fold flag.
   */
  private final int DEF_COLLEGE_NUM = 6;
  private final int DEF_MAJOR_NUM = 3;
  private final int DEF_GRADE_NUM = 3;
  private final int DEF_SKILL_NUM = 6;

  /**
   * Each flag is true while its section shows the zhankai icon; a click on the icon flips the
   * flag, the icon and the adapter's fold state together.
   */
  boolean isCollegeFold;
  boolean isMajorFold;
  boolean isGradeFold;
  boolean isSkillFold;

  SelectAdapter collegeAdapter;
  SelectAdapter majorAdapter;
  SelectAdapter gradeAdapter;
  SelectAdapter genderAdapter;
  SelectAdapter skillAdapter;

  Activity activity;

  OnDrawerClose onDrawerClose;

  /**
   * The list majorAdapter is built with; addMajorSelect refills it in place and clearing the picks
   * empties it, so it always holds the majors of the last chosen college or nothing.
   */
  List<MomentSelectItem> majordData = new ArrayList<>();

  /**
   * Status bar view that is hidden on platforms older than KitKat.
   */
  private FrameLayout statusBar;

  /**
   * Counts the option requests and the drawer's closings, so that only the reply to the newest
   * request of the open drawer builds its sections.
   */
  private int selectRequest;

  public SelectDrawer(Activity activity, OnDrawerClose onDrawerClose) {
    this.activity = activity;
    this.onDrawerClose = onDrawerClose;
    intDrawer();
  }

  private void intDrawer() {
    selectDrawer = (DrawerLayout) activity.findViewById(R.id.select_drawer);
    selectContainer = (LinearLayout) activity.findViewById(R.id.select_container);
    statusBar = (FrameLayout) activity.findViewById(R.id.status_bar);
    btnClear = (TextView) activity.findViewById(R.id.btn_clear);
    btnOk = (TextView) activity.findViewById(R.id.btn_ok);

    // Only reports the picks; closing is left to the caller.
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDrawerClose.onSelect(getFilterItem());
      }
    });

    btnClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // All five adapters and majorFold are created only by the first successful load in
        // getMomentSelectList; before it nothing is selected, so there is nothing to clear.
        if (collegeAdapter == null) {
          return;
        }
        // The majors are emptied and the major section refolded before the college pick is
        // cleared, so no major from the old college stays visible.
        majordData.clear();
        refreshMajorItem(null);
        majorAdapter.clearSelect();
        collegeAdapter.clearSelect();
        gradeAdapter.clearSelect();
        genderAdapter.clearSelect();
        skillAdapter.clearSelect();
      }
    });

    // Unlocked, so the user can also open and close the drawer by swiping.
    selectDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    // From KitKat on, the status bar is made translucent and the drawer pads itself for the system
    // windows; clipToPadding false lets its content draw into that padding.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WindowManager.LayoutParams manager = activity.getWindow().getAttributes();
      manager.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      selectDrawer.setFitsSystemWindows(true);
      selectDrawer.setClipToPadding(false);
    } else {
      statusBar.setVisibility(View.GONE);
    }
    selectDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

      }

      @Override
      public void onDrawerOpened(@NonNull View drawerView) {
        // Every open reloads the options, because closing removes all section views.
        getMomentSelectList();
      }

      @Override
      public void onDrawerClosed(@NonNull View drawerView) {
        // Also invalidates any reply still pending, so it cannot add sections to a closed drawer.
        removeAllViews();
      }

      @Override
      public void onDrawerStateChanged(int newState) {

      }
    });
  }

  private void initCollegeSelectItem() {

    List<MomentSelectItem> data = new ArrayList<>();
    // The list built here is used only when the adapter is first created; later opens keep the
    // first reply's colleges and the college picked in them.
    addCollegeSelect(data, selectItemData.getColleges());

    View item = LayoutInflater.from(activity).inflate(R.layout.moment_sel_item, null);
    TextView tvTag = (TextView) item.findViewById(R.id.tv_tag);
    collegeContainer = (GridView) item.findViewById(R.id.gridlayout);
    ImageView imTag = (ImageView) item.findViewById(R.id.img_tag);
    collegeFold = (ImageView) item.findViewById(R.id.img_unfold);
    if (collegeAdapter == null) {
      collegeAdapter = new SelectAdapter(activity, data, DEF_COLLEGE_NUM);
    }


    // A college pick reloads the major section for that college's id.
    collegeAdapter.setOnCollegeChengedListener(new SelectAdapter.OnCollegeChanged() {
      @Override
      public void onChanged(String cid) {
        refreshMajorItem(cid);
      }
    });

    // Sections start folded; an adapter kept from an earlier open keeps its fold, and the flag and
    // icon follow it. The zhankai icon is shown while folded and the shouqi icon while unfolded.
    isCollegeFold = collegeAdapter.getCount() <= DEF_COLLEGE_NUM;
    collegeFold.setImageResource(isCollegeFold ? R.drawable.sx_btn_zhankai : R.drawable.sx_btn_shouqi);
    collegeFold.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isCollegeFold) {
          isCollegeFold = false;
          collegeFold.setImageResource(R.drawable.sx_btn_shouqi);
          collegeAdapter.unfold();
        } else {
          isCollegeFold = true;
          collegeFold.setImageResource(R.drawable.sx_btn_zhankai);
          collegeAdapter.fold();
        }

        // The grid is re-measured because folding or unfolding changes how many rows the adapter
        // reports.
        setGridViewHeight(collegeContainer);
      }
    });

    imTag.setImageResource(R.drawable.sx_icon_school);
    tvTag.setText("学校");
    collegeContainer.setAdapter(collegeAdapter);
    collegeAdapter.notifyDataSetChanged();
    selectContainer.addView(item);
    setGridViewHeight(collegeContainer);
  }

  /**
   * Both branches use majorAdapter and majorFold, so this may only run after initMajorSelectItem.
   * The major pick is cleared first, so a major from an earlier college never stays selected. A
   * null id empties and folds the section at once, and any other id loads that college's majors
   * asynchronously. On a failed request the list keeps its old majors, but their pick is already
   * gone.
   */
  private void refreshMajorItem(String mSchoolID) {
    majorAdapter.clearSelect();

    if (mSchoolID == null) {
      majordData.clear();
      majorAdapter.notifyDataSetChanged();
      isMajorFold = true;
      majorFold.setImageResource(R.drawable.sx_btn_zhankai);
      majorAdapter.fold();
      setGridViewHeight(majorContainer);
    } else {

      DataProviderCenter.getInstance().getMajorList(mSchoolID, new HttpDataCallBack() {
        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onComplete(Object content) {
          // A reply whose data list parses to null leaves the old majors in place, because
          // addMajorSelect clears only when it gets a list.
          if (JsonUtils.isSuccess(content.toString())) {
            List<Major> majorList = JsonUtils
                .getObjectListFromNode(content.toString(), "data", Major.class);
            // 将回调的学院数据添加到adapter中
            addMajorSelect(majordData, majorList);
            majorAdapter.notifyDataSetChanged();
            isMajorFold = true;
            majorFold.setImageResource(R.drawable.sx_btn_zhankai);
            majorAdapter.fold();
            setGridViewHeight(majorContainer);
          }
        }
      });
    }
  }

  /**
   * Collects the picks in section order (college, major, grade, gender, skill), adding one item
   * for each section whose adapter returns a non-null pick, and skipping the rest. It can be
   * called at any time, and returns an empty list before the first load.
   */
  public List<MomentSelectItem> getFilterItem() {

    List<MomentSelectItem> list = new ArrayList<>();
    // Before the first successful load the adapters do not exist and nothing is selected.
    if (collegeAdapter == null) {
      return list;
    }
    MomentSelectItem item = collegeAdapter.getSelectItem();
    if (item != null) {
      list.add(item);
    }
    item = majorAdapter.getSelectItem();
    if (item != null) {
      list.add(item);
    }
    item = gradeAdapter.getSelectItem();
    if (item != null) {
      list.add(item);
    }
    item = genderAdapter.getSelectItem();
    if (item != null) {
      list.add(item);
    }
    item = skillAdapter.getSelectItem();
    if (item != null) {
      list.add(item);
    }
    return list;
  }

  private void initMajorSelectItem() {
    // 因为每次选择学校后  学院需要重新加载
    // 所以 majorAdapter初始化的时候数据应该为空
    // 等学校选择之后 在重新刷新
    View item = LayoutInflater.from(activity).inflate(R.layout.moment_sel_item, null);
    TextView tvTag = (TextView) item.findViewById(R.id.tv_tag);
    majorContainer = (GridView) item.findViewById(R.id.gridlayout);
    ImageView imTag = (ImageView) item.findViewById(R.id.img_tag);
    majorFold = (ImageView) item.findViewById(R.id.img_unfold);

    // A reopened drawer keeps this adapter and majordData, so the majors of the last chosen
    // college come back with it.
    if (majorAdapter == null) {
      majorAdapter = new SelectAdapter(activity, majordData, DEF_MAJOR_NUM);
    }

    // On the first open majordData is empty, so the count is 0, which is at most 3, and the
    // section starts folded.
    isMajorFold = majorAdapter.getCount() <= DEF_MAJOR_NUM;
    majorFold.setImageResource(isMajorFold ? R.drawable.sx_btn_zhankai : R.drawable.sx_btn_shouqi);
    majorFold.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isMajorFold) {
          isMajorFold = false;
          majorFold.setImageResource(R.drawable.sx_btn_shouqi);
          majorAdapter.unfold();
        } else {
          isMajorFold = true;
          majorFold.setImageResource(R.drawable.sx_btn_zhankai);
          majorAdapter.fold();
        }
        setGridViewHeight(majorContainer);
      }
    });

    imTag.setImageResource(R.drawable.sx_icon_zhuanye);
    tvTag.setText("学院");
    majorContainer.setAdapter(majorAdapter);
    majorAdapter.notifyDataSetChanged();
    selectContainer.addView(item);
    setGridViewHeight(majorContainer);
  }

  private void initGradeSelectItem() {
    List<MomentSelectItem> data = new ArrayList<>();
    addGradeSelect(data, selectItemData.getGrades());

    View item = LayoutInflater.from(activity).inflate(R.layout.moment_sel_item, null);
    TextView tvTag = (TextView) item.findViewById(R.id.tv_tag);
    gradeContainer = (GridView) item.findViewById(R.id.gridlayout);
    ImageView imTag = (ImageView) item.findViewById(R.id.img_tag);
    gradeFold = (ImageView) item.findViewById(R.id.img_unfold);

    if (gradeAdapter == null) {
      gradeAdapter = new SelectAdapter(activity, data, DEF_GRADE_NUM);
    }

    isGradeFold = gradeAdapter.getCount() <= DEF_GRADE_NUM;
    gradeFold.setImageResource(isGradeFold ? R.drawable.sx_btn_zhankai : R.drawable.sx_btn_shouqi);
    gradeFold.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isGradeFold) {
          isGradeFold = false;
          gradeFold.setImageResource(R.drawable.sx_btn_shouqi);
          gradeAdapter.unfold();
        } else {
          isGradeFold = true;
          gradeFold.setImageResource(R.drawable.sx_btn_zhankai);
          gradeAdapter.fold();
        }
        setGridViewHeight(gradeContainer);
      }
    });

    imTag.setImageResource(R.drawable.sx_icon_ruxue);
    tvTag.setText("入学年份");
    gradeContainer.setAdapter(gradeAdapter);
    gradeAdapter.notifyDataSetChanged();
    selectContainer.addView(item);
    setGridViewHeight(gradeContainer);
  }

  private void initSkillSelectItem() {
    List<MomentSelectItem> data = new ArrayList<>();
    addSkillSelect(data, selectItemData.getSkills());

    View item = LayoutInflater.from(activity).inflate(R.layout.moment_sel_item, null);
    TextView tvTag = (TextView) item.findViewById(R.id.tv_tag);
    skillContainer = (GridView) item.findViewById(R.id.gridlayout);
    ImageView imTag = (ImageView) item.findViewById(R.id.img_tag);
    skillFold = (ImageView) item.findViewById(R.id.img_unfold);

    if (skillAdapter == null) {
      skillAdapter = new SelectAdapter(activity, data, DEF_SKILL_NUM);
    }

    isSkillFold = skillAdapter.getCount() <= DEF_SKILL_NUM;
    skillFold.setImageResource(isSkillFold ? R.drawable.sx_btn_zhankai : R.drawable.sx_btn_shouqi);
    skillFold.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isSkillFold) {
          isSkillFold = false;
          skillFold.setImageResource(R.drawable.sx_btn_shouqi);
          skillAdapter.unfold();
        } else {
          isSkillFold = true;
          skillFold.setImageResource(R.drawable.sx_btn_zhankai);
          skillAdapter.fold();
        }
        setGridViewHeight(skillContainer);

      }
    });

    imTag.setImageResource(R.drawable.sx_icon_biaoqian);
    tvTag.setText("需求标签");
    skillContainer.setAdapter(skillAdapter);
    skillAdapter.notifyDataSetChanged();
    selectContainer.addView(item);
    setGridViewHeight(skillContainer);
  }

  /**
   * Each open takes a new request number. The reply is used only if no later open or close has
   * raised the counter in the meantime.
   */
  private void getMomentSelectList() {

    final int request = ++selectRequest;
    DataProviderCenter.getInstance().getMomentSelectItems(new HttpDataCallBack() {
      @Override
      public void onError(int errorCode) {

      }

      @Override
      public void onComplete(Object content) {
        // For example, open (1), close (2), open (3): when the reply to request 1 arrives, 1 is
        // not 3, so it is dropped and only the reply to request 3 builds sections.
        if (request != selectRequest) {
          return;
        }

        if (JsonUtils.isSuccess(content.toString())) {

          MomentSelectReturn selectData = JsonUtils
              .getObjectFromNode(content.toString(), "data", MomentSelectReturn.class);
          // A reply that fails to parse leaves the drawer empty until it is opened again.
          if (selectData == null) {
            DebugUtils.toast("MomentSelectReturn解析失败");
          } else {
            selectItemData = selectData;
            // Sections are appended in call order, which sets their order from top to bottom.
            // majorAdapter is also created here, before any college pick can call
            // refreshMajorItem.
            initCollegeSelectItem();
            initMajorSelectItem();
            initGradeSelectItem();
            initGenderSelectItem();
            initSkillSelectItem();
          }
        }
      }
    });
  }

  /**
   * The gender section has two fixed options and no fold icon, so it needs no request data.
   */
  private void initGenderSelectItem() {
    List<MomentSelectItem> data = new ArrayList<>();
    addGenderSelect(data);

    View item = LayoutInflater.from(activity).inflate(R.layout.moment_sel_item, null);
    TextView tvTag = (TextView) item.findViewById(R.id.tv_tag);
    genderContainer = (GridView) item.findViewById(R.id.gridlayout);
    ImageView imTag = (ImageView) item.findViewById(R.id.img_tag);
    ImageView fold = (ImageView) item.findViewById(R.id.img_unfold);
    fold.setVisibility(View.GONE);
    if(genderAdapter == null) {
      genderAdapter = new SelectAdapter(activity,data,2);
    }

    isSkillFold = true;
    imTag.setImageResource(R.drawable.sx_icon_xingbie);
    tvTag.setText("性别");
    genderContainer.setAdapter(genderAdapter);
    genderAdapter.notifyDataSetChanged();
    selectContainer.addView(item);
    setGridViewHeight(genderContainer);
  }


  /**
   * The mode is passed to DrawerLayout.openDrawer unchanged; the onDrawerOpened listener then
   * loads the options.
   */
  public void openDrawer(int mode) {
    selectDrawer.openDrawer(mode);
  }

  public void closeDrawer(int mode) {
    // The sections are cleared before the close animation starts; onDrawerClosed clears again,
    // which only raises the request counter once more.
    removeAllViews();
    selectDrawer.closeDrawer(mode);
  }

  private void removeAllViews() {
    // Raising the counter makes every pending options reply stale.
    selectRequest++;
    selectContainer.removeAllViews();
  }

  /**
   * 为适配器添加性别选项
   *
   * @param momentSelectItemList
   */
  private void addGenderSelect(List<MomentSelectItem> momentSelectItemList) {

    MomentSelectItem momentSelectItem = new MomentSelectItem();
    momentSelectItem.setTag(MomentSelectItem.TYPE.GENDER);
    // getFilterItem reports these ids: "0" for 女 and "1" for 男.
    momentSelectItem.setId("0");
    momentSelectItem.setName("女");
    MomentSelectItem momentSelectItem2 = new MomentSelectItem();
    momentSelectItem2.setTag(MomentSelectItem.TYPE.GENDER);
    momentSelectItem2.setId("1");
    momentSelectItem2.setName("男");

    momentSelectItemList.add(momentSelectItem);
    momentSelectItemList.add(momentSelectItem2);

  }


  /**
   * 为适配器添加学校选择项目
   *
   * @param momentSelectItemList
   * @param colleges
   */
  private void addCollegeSelect(List<MomentSelectItem> momentSelectItemList, List<College> colleges) {

    // A null list adds nothing, so the section is shown empty.
    if (colleges != null) {
      for (int i = 0; i < colleges.size(); i++) {
        MomentSelectItem momentSelectItem = new MomentSelectItem();
        momentSelectItem.setTag(MomentSelectItem.TYPE.COLLEGE);
        momentSelectItem.setName(colleges.get(i).getName());
        momentSelectItem.setId(colleges.get(i).getCoid());
        momentSelectItemList.add(momentSelectItem);
      }
    }
  }

  /**
   * 为适配器添加学院选项
   *
   * @param momentSelectItemList
   * @param majors
   */
  private void addMajorSelect(List<MomentSelectItem> momentSelectItemList, List<Major> majors) {

    if (majors != null) {
      // Clearing only when a list came back keeps the previous majors when parsing returned null.
      momentSelectItemList.clear();
      for (int i = 0; i < majors.size(); i++) {
        MomentSelectItem momentSelectItem = new MomentSelectItem();
        momentSelectItem.setTag(MomentSelectItem.TYPE.MAJOR);
        momentSelectItem.setName(majors.get(i).getName());
        momentSelectItem.setId(majors.get(i).getScid());
        momentSelectItemList.add(momentSelectItem);
      }
    }
  }

  /**
   * 为适配器添加年级选项
   *
   * @param momentSelectItemList
   * @param grades
   */
  private void addGradeSelect(List<MomentSelectItem> momentSelectItemList, List<Grade> grades) {
    if (grades != null) {
      for (int i = 0; i < grades.size(); i++) {
        MomentSelectItem momentSelectItem = new MomentSelectItem();
        momentSelectItem.setTag(MomentSelectItem.TYPE.GRADE);
        momentSelectItem.setName(grades.get(i).getName());
        momentSelectItem.setId(grades.get(i).getId());
        momentSelectItemList.add(momentSelectItem);
      }
    }
  }

  /**
   * 为适配器添加技能标签选项
   *
   * @param momentSelectItemList
   * @param skills
   */
  private void addSkillSelect(List<MomentSelectItem> momentSelectItemList, List<Skill> skills) {
    if (skills != null) {
      for (int i = 0; i < skills.size(); i++) {
        MomentSelectItem momentSelectItem = new MomentSelectItem();
        momentSelectItem.setTag(MomentSelectItem.TYPE.SKILL);
        momentSelectItem.setName(skills.get(i).getName());
        momentSelectItem.setId(skills.get(i).getId());
        momentSelectItemList.add(momentSelectItem);
      }
    }
  }

  /**
   * The grid's height is fixed to the total height the adapter computes for its current rows, so
   * every row shows at once. It has to be called again after any change to the data or the fold
   * state.
   */
  private void setGridViewHeight(GridView gridview) {
    // 获取GridView对应的Adapter
    SelectAdapter adapter= (SelectAdapter) gridview.getAdapter();
    // 由Adapter计算全部内容的高度
    int totalHeight = adapter.getAllHeight();
    // 给GridView设置LayoutParams
    ViewGroup.LayoutParams params = gridview.getLayoutParams();
    params.height=totalHeight;
    gridview.setLayoutParams(params);
  }


}
