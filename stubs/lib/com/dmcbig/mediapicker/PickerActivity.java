// Stand-in for the dmcbig media picker's PickerActivity (not served by any registry): lists the device's
// images and/or videos (MediaStore and the public DCIM, Pictures and Movies folders), newest first, lets
// the user tick some within the count and size limits, and returns them as "select_result".
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PickerActivity extends Activity {

    private static final int PICKER_IMAGE = 100;
    private static final int PICKER_VIDEO = 102;
    private static final int RESULT_CODE = 19901026;
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "avi", "mov"};

    private int selectMode;
    private long maxSize;
    private int maxCount;
    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getIntExtra("select_mode", 101);
        maxSize = getIntent().getLongExtra("max_select_size", 188743680L);
        maxCount = getIntent().getIntExtra("max_select_count", 40);
        findMedia();

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        TextView title = new TextView(this);
        title.setText(selectMode == PICKER_IMAGE ? "选择图片" : selectMode == PICKER_VIDEO ? "选择视频" : "选择图片和视频");
        title.setTextSize(18);
        title.setPadding(30, 30, 30, 30);
        TextView empty = new TextView(this);
        empty.setText("没有找到可选的文件");
        empty.setPadding(30, 30, 30, 30);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each file appears only as its name in a plain tick list, with no thumbnails, preview or
        // folder choice, unlike the library's picker, which shows a thumbnail grid.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkLimits(position);
            }
        });
        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        refreshDone();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(files.isEmpty() ? empty : listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(btnDone);
        setContentView(root);
    }

    /**
     * Unticks the item just ticked when it goes past the count or the total size limit.
     */
    private void checkLimits(int position) {
        if (listView.isItemChecked(position)) {
            List<File> chosen = chosen();
            long total = 0;
            for (File file : chosen) {
                total += file.length();
            }
            if (chosen.size() > maxCount) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多只能选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
            } else if (total > maxSize) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "选择的文件总大小超出限制", Toast.LENGTH_SHORT).show();
            }
        }
        refreshDone();
    }

    private void refreshDone() {
        int count = chosen().size();
        btnDone.setText("完成(" + count + "/" + maxCount + ")");
        btnDone.setEnabled(count > 0);
    }

    private List<File> chosen() {
        List<File> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked != null && checked.get(i)) {
                chosen.add(files.get(i));
            }
        }
        return chosen;
    }

    private void done() {
        ArrayList<Media> result = new ArrayList<>();
        for (File file : chosen()) {
            result.add(new Media(file.getAbsolutePath()));
        }
        setResult(RESULT_CODE, new Intent().putParcelableArrayListExtra("select_result", result));
        finish();
    }

    private void findMedia() {
        List<String> paths = new ArrayList<>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(selectMode == PICKER_VIDEO ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(selectMode == PICKER_IMAGE ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            walk(Environment.getExternalStoragePublicDirectory(type), paths);
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile() && accepts(file.getName()) && !files.contains(file)) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private static void walk(File dir, List<String> paths) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, paths);
            } else {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    private boolean accepts(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        boolean image = contains(IMAGE_EXTENSIONS, ext);
        boolean video = contains(VIDEO_EXTENSIONS, ext);
        return selectMode == PICKER_IMAGE ? image : selectMode == PICKER_VIDEO ? video : image || video;
    }

    private static boolean contains(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
