/*
 * Checks that the feedback screen refuses an empty submission and stays open, then sends typed
 * text and closes after the success toast.
 */
package cn.tortador.activity;

import android.widget.EditText;

import cn.tortador.AppTest;
import cn.tortador.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void sendsTextAndClosesButRefusesEmpty() {
        login("13855550001");
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        activity.findViewById(R.id.text_feedbackActivity_submit).performClick();
        waitForToast("请输入意见和建议");
        // An empty submit only shows the prompt; the screen must not finish.
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.edit_feedbackActivity_edit)).setText("希望早上也能送水");
        activity.findViewById(R.id.text_feedbackActivity_submit).performClick();
        waitForToast("反馈成功");
        assertTrue(activity.isFinishing());
    }
}
