package cn.tortador.activity;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTest {

    @Test
    public void opensWithTitleAndBackCloses() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertNotNull(findText(activity.findViewById(R.id.text_toolbar_title), "关于我们"));
        activity.findViewById(R.id.button_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
