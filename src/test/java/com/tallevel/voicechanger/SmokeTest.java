package com.tallevel.voicechanger;

import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.voicechanger.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(com.bianyin.voice.R.id.menuListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("ITEM " + ((TextView) list.getChildAt(i).findViewById(com.bianyin.voice.R.id.titleTextView)).getText());
        }
    }
}
