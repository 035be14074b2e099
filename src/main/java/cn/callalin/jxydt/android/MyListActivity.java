/*
 * Abstract base for two-line list screens. onCreate reads an optional title from the jk_descTitle
 * extra and builds the list from two string lists that the subclass supplies. The lists are joined
 * by index into maps under KEY_MAIN_TEXT and KEY_SECOND_TEXT, which a SimpleAdapter binds to each
 * row's main and second text views. Row clicks reach the subclass through onItemClick, where
 * position indexes dataList.
 */
package cn.callalin.jxydt.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.callalin.jxydt.android.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示列表的基类Activity
 *
 */
public abstract class MyListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The same key MainActivity uses when it passes a title.
     */
    public static final String  INTENT_DESC_TITLE  = "jk_descTitle";

    private String              descTitle;
    /**
     * One map per row, in list order, filled once in initUI.
     */
    protected List<Map<String, Object>> dataList;
    protected ListView          listView;

    protected static final String KEY_MAIN_TEXT     = "mainText";
    protected static final String KEY_SECOND_TEXT   = "secondText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.list);

        // A missing or empty extra becomes an empty title.
        descTitle = this.getIntent().getStringExtra(INTENT_DESC_TITLE);
        if (MiscUtils.isEmpty(descTitle)) {
            descTitle = "";
        }

        // initUI calls the abstract builders from inside this onCreate, so any data they read must
        // be ready before the subclass calls super.onCreate.
        initUI();
    }

    /*
     * 通过子类提供的数据来创建List
     */
    private void initUI() {
        List<String> mainTextList = buildMainTextList();
        List<String> secondTextList = buildSecondTextList();
        // Both lists must be the same size, since row i takes element i from each; for example,
        // three main texts need three second texts.
        MiscUtils.assertTrue(mainTextList.size() == secondTextList.size(), "MainTextList.size must be equals secondTextList.size");

        dataList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mainTextList.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put(KEY_MAIN_TEXT, mainTextList.get(i));
            item.put(KEY_SECOND_TEXT, secondTextList.get(i));

            dataList.add(item);
        }

        ((TextView) findViewById(R.id.top_title)).setText(descTitle);
        listView = (ListView) findViewById(R.id.list_view);
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), dataList, R.layout.list_item,
                new String[] { KEY_MAIN_TEXT, KEY_SECOND_TEXT }, new int[] { R.id.list_item_main_text,
                        R.id.list_item_second_text });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 子类必须实现此方法
     */
    protected abstract List<String> buildMainTextList();

    /**
     * 子类必须实现此方法
     */
    protected abstract List<String> buildSecondTextList();
}
