/*
 * Wraps a failure from the network layer or from parsing and turns it into a user message. Errors
 * are told apart by exception type: no connection (refused or unavailable), timeout, org.json
 * failure, Gson type mismatch or other Gson parse failure. Anything else, including a null
 * throwable, gets the generic unknown-error text. The text is shown as a toast or in a failed
 * HintView with a retry listener.
 */
package cn.tortador.net;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.tortador.widget.HintView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

public class MyResponseError {
    private Throwable throwable;

    public MyResponseError(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getCaseMessage(){
        String message;
        if(throwable == null){
            message = "请求失败，未知错误";
        }else {
            // The order matters: Gson's JsonSyntaxException extends JsonParseException, so it must
            // be tested first or the more general message would hide it.
            if (throwable instanceof NoConnectionError) {
                String errorMessage = throwable.getMessage();
                // Volley's NoConnectionError carries the underlying message, and only the text
                // "Connection refused" is told apart from a network that is down.
                if (errorMessage != null && errorMessage.contains("Connection refused")) {
                    // 网络连接被拒绝
                    message = "请求失败，连接被拒绝";
                } else {
                    // 网络不可用
                    message = "网络不可用，请检查网络后重试";
                }
            } else if (throwable instanceof TimeoutError) {
                // 请求超时或连接超时
                message = "连接超时，请检查网络后重试";
            } else if (throwable instanceof JSONException) {
                // json结构异常
                message = "请求失败，数据异常";
            } else if (throwable instanceof JsonSyntaxException) {
                // 数组转为了对象，对象转为数组
                message = "请求失败，数据类型错误";
            } else if (throwable instanceof JsonParseException) {
                // 数据异常
                message = "请求失败，无法解析数据";
            } else {
                // 未知异常
                message = "请求失败，未知错误";
            }
        }

        return message;
    }

    // 弹出异常信息
    public void showToast(Context context){
        Toast.makeText(context, getCaseMessage(), Toast.LENGTH_SHORT).show();
    }

    // 使用HintView显示错误
    public void showHintView(HintView hintView, View.OnClickListener retryClickListener) {
        hintView.failed().message(getCaseMessage()).retryButtonClick(retryClickListener).show();
    }
}
