/*
 * Checks the messages screen. One account saves a review and a second account replies. The
 * reviewer's list then shows the reply, the replier's masked phone and the review text. An account
 * with no replies gets the empty hint.
 */
package cn.tortador.activity;

import android.widget.ListView;

import cn.tortador.AppTest;
import cn.tortador.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

public class MyMessageListActivityTest extends AppTest {

    @Test
    public void listsRepliesToMyReview() throws Exception {
        String replier = login("13833330002").getToken();
        // The reviewer logs in last, and the message list opened later is expected to belong to
        // that account.
        String me = login("13833330001").getToken();
        post("appComment/saveComment.action", "token=" + me + "&gDesc=" + encode("水很甜") + "&goodsBrandName=" + encode("怡宝"));
        // Page 0 with size 1 gives the newest review, the one just saved, whose id the reply
        // needs.
        int commentId = new Gson().fromJson(post("appComment/shaidanPage.action", "pageSize=1&pageNum=0"), JsonObject.class)
                .getAsJsonObject("data").getAsJsonArray("goodsCommentList").get(0).getAsJsonObject().get("id").getAsInt();
        post("appComment/saveReply.action", "token=" + replier + "&commentId=" + commentId + "&content=" + encode("同感"));

        MyMessageListActivity activity = Robolectric.setupActivity(MyMessageListActivity.class);
        waitForText(activity, "同感");
        ListView list = (ListView) activity.findViewById(R.id.list_myMessageListActivity_content);
        assertNotNull(findText(list, "138****0002"));
        assertNotNull(findText(list, "水很甜"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "我的消息"));
    }

    @Test
    public void noMessagesShowsEmptyHint() {
        login("13833330003");
        waitForText(Robolectric.setupActivity(MyMessageListActivity.class), "您还没有消息");
    }
}
