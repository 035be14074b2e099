/*
 * Checks the car-style and area choice screens and how each choice changes the chapter list opened
 * from grid position 4. Choices are read back through a fresh Setting to show they were saved, and
 * each chapter list is reopened from home to pick up the new choice.
 */
package cn.callalin.jxydt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.callalin.jxydt.android.data.MyApplication;
import cn.callalin.jxydt.android.data.Setting;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    private static SectionPractice1Activity chapterList() {
        return TestSupport.openFromHome(4, SectionPractice1Activity.class).get();
    }

    @Test
    public void carStyleChoice() {
        MainActivity main = TestSupport.launchMain();
        // A fresh launch opens the car-choice screen; tapping radio3 stores style 2 and closes it.
        SelectCarActivity car = TestSupport.follow(main, SelectCarActivity.class).get();
        ((RadioButton) car.findViewById(R.id.radio3)).performClick();
        assertEquals(2, MyApplication.getInstance().getSetting().getCarStyle());
        assertTrue(car.isFinishing());
        // Style 2 gives 8 chapter rows, and style 0 gives 7.
        assertEquals(8, chapterList().listView.getAdapter().getCount());

        // Grid position 0 reopens car choice, with the saved style already checked.
        TestSupport.tapGrid(main, 0);
        car = TestSupport.follow(main, SelectCarActivity.class).get();
        assertTrue(((RadioButton) car.findViewById(R.id.radio3)).isChecked());
        ((RadioButton) car.findViewById(R.id.radio1)).performClick();
        assertEquals(0, new Setting(MyApplication.getInstance()).getCarStyle());
        assertEquals(7, chapterList().listView.getAdapter().getCount());
    }

    @Test
    public void areaChoice() {
        Setting setting = MyApplication.getInstance().getSetting();
        setting.setCarStyle(0);
        setting.setArea("北京");
        // Grid position 1 opens area choice, which shows the current area.
        SelectAreaActivity areas = TestSupport.openFromHome(1, SelectAreaActivity.class).get();
        assertEquals("北京", TestSupport.text(areas, R.id.current_area));

        ListView list = areas.findViewById(R.id.list_view);
        // The list has 31 areas. The letter heading is shown only on the first row of a letter
        // group: row 8 starts group "H", and row 9 shares that letter, so its heading is hidden.
        assertEquals(31, list.getAdapter().getCount());
        View header = list.getAdapter().getView(8, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.select_city_list_item_bg_letter).getVisibility());
        assertEquals("H", ((android.widget.TextView) header.findViewById(R.id.select_city_list_item_letter)).getText());
        View second = list.getAdapter().getView(9, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.select_city_list_item_bg_letter).getVisibility());
        View jiangxi = list.getAdapter().getView(16, null, list);
        android.widget.TextView label = jiangxi.findViewById(R.id.select_city_list_item_text);
        assertEquals("江西", label.getText());
        // The choice is made by tapping the row's label text; the screen then closes and the area
        // is saved.
        label.performClick();
        assertTrue(areas.isFinishing());
        assertEquals("江西", new Setting(MyApplication.getInstance()).getArea());

        SectionPractice1Activity chapters = chapterList();
        // Choosing an area adds an eighth chapter row for that area's topic, counting 6 questions,
        // which opens as its own practice.
        assertEquals(8, chapters.listView.getAdapter().getCount());
        Map<?, ?> areaRow = (Map<?, ?>) chapters.listView.getAdapter().getItem(7);
        assertEquals("江西专题练习", areaRow.get("mainText"));
        assertEquals("6题", areaRow.get("secondText"));
        TestSupport.clickRow(chapters, 7);
        PracticeActivity practice = TestSupport.follow(chapters, PracticeActivity.class).get();
        assertEquals("江西专题练习", TestSupport.text(practice, R.id.top_title));
        assertEquals("1/6", TestSupport.text(practice, R.id.txt_label));
    }
}
