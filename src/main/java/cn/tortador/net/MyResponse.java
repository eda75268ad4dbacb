/*
 * Parses a server reply envelope of infoCode, message and data. A code of 200 counts as success,
 * and the message can be shown as a toast or a failed HintView with a retry button.
 */
package cn.tortador.net;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.tortador.widget.HintView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyResponse {
    private int code;
    private String message;
    private String data;
    private String success;

    public MyResponse(String response) throws JSONException {
        parse(response);
    }

    private void parse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // optInt yields 0 when infoCode is missing or not numeric, so such replies are never
        // successes.
        code = jsonObject.optInt("infoCode");
        message = jsonObject.optString("message");
        // optString returns nested JSON as its text, which MyRequest then parses with Gson. A
        // missing data key yields an empty string.
        data = jsonObject.optString("data");
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    // 弹出消息
    public void showToast(Context context) {
        Toast.makeText(context, getMessage(), Toast.LENGTH_SHORT).show();
    }

    // 使用HintView显示错误
    public void showHintView(HintView hintView, View.OnClickListener retryClickListener) {
        hintView.failed().message(getMessage()).retryButtonClick(retryClickListener).show();
    }

    // 水票被禁用
    public boolean isTicketDisabled(){
        // A code of 504 is read as the disabled-ticket case, separate from the general isSuccess
        // check.
        return code == 504;
    }
}
