/*
 * Pick-list screen that takes its options and its target view from static fields, not from the
 * intent. filter keeps shownItems and the adapter's strings in the same order, so the position of
 * a tapped row indexes shownItems directly. The list is rebuilt from all items on every change of
 * the filter text, and a tap ends the screen with the chosen item.
 */
package view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrebex.R;

import java.util.ArrayList;

/**
 * 带输入过滤的选择列表（品牌、型号）
 * 调用前设置静态的items和targetView，选中后把名称写入targetView，
 * 以结果码8返回，选中项放在"pp"中
 */
public class EditTextListView extends Activity {

    /**
     * Both are static, so they are shared by every instance and stay set after this screen closes;
     * items must be set before start because onCreate filters at once.
     */
    public static TextView targetView;              // 选中后显示名称的控件
    public static ArrayList<BrandItem> items;       // 全部选项

    TextView titleText;
    EditText filterEdit;
    ListView listView;
    ArrayList<BrandItem> shownItems;                // 过滤后的选项
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext_listview);

        titleText = (TextView) findViewById(R.id.title_text);
        filterEdit = (EditText) findViewById(R.id.edt_filter);
        listView = (ListView) findViewById(R.id.lv_items);

        titleText.setText("请选择");
        // The adapter starts empty and is filled only by filter.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // An empty text matches every item with a name, because contains("") is always true.
        filter("");

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are trimmed, so a filter of only spaces shows
                // everything.
                filter(s.toString().trim());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes shownItems, which filter rebuilds together with the adapter, so the row
                // and the item always agree.
                BrandItem item = shownItems.get(position);
                if (targetView != null) {
                    targetView.setText(item.getName());
                }
                Intent intent = new Intent();
                intent.putExtra("pp", item);
                // The chosen name goes into targetView before the result is set, so it shows even
                // if the caller ignores the result.
                setResult(8, intent);
                finish();
            }
        });
    }

    /**
     * 按输入的文字过滤选项
     */
    private void filter(String text) {
        shownItems = new ArrayList<BrandItem>();
        adapter.clear();
        if (items != null) {
            for (BrandItem item : items) {
                // Items with a null name are never shown; both sides are lower-cased, so typing
                // "ab" matches "AB12".
                if (item.getName() != null && item.getName().toLowerCase().contains(text.toLowerCase())) {
                    shownItems.add(item);
                    adapter.add(item.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
