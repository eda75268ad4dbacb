/*
 * Checks that the About page opens from the user-center tab without a login, shows its title in
 * the toolbar and finishes when the toolbar back button is tapped.
 */
package cn.tortador.activity;

import android.content.Intent;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

    @Test
    public void opensFromMePageWithoutLoginAndBackCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.text_mainActivity_my).performClick();
        // Advances the looper until the entry text is visible, then clicks it and expects an
        // intent for AboutActivity.
        waitFor(() -> findText(main.getWindow().getDecorView(), "关于我们") != null);
        findText(main.getWindow().getDecorView(), "关于我们").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the captured intent into a real activity to go on with the flow.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertNotNull(findText(activity.findViewById(R.id.text_toolbar_title), "关于我们"));
        activity.findViewById(R.id.button_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
