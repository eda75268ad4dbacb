/*
 * String helpers: one masks the middle of a name or phone number with asterisks, and one wraps a
 * whole text in a single foreground color span.
 */
package cn.tortador.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextUtils {
    /**
     * 用*号隐藏名字或手机号中间的字符，例如"张三"->"张*"，"张小三"->"张*三"，"13812345678"->"138****5678"
     */
    public static String convertXingXing(String text) {
        // Null and one-character text come back unchanged.
        if (text == null || text.length() < 2) {
            return text;
        }
        int length = text.length();
        int headCount;
        int tailCount;
        // The length decides how much stays visible: 2 keeps the first character, 3 to 7 keep the
        // first and last, and 8 or more keep the first 3 and last 4. An 11-digit number therefore
        // shows 3 plus 4 digits and masks 4.
        if (length == 2) {
            headCount = 1;
            tailCount = 0;
        } else if (length < 8) {
            headCount = 1;
            tailCount = 1;
        } else {
            headCount = 3;
            tailCount = 4;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, headCount));
        // One asterisk per hidden character, so the result has the same length as the input.
        for (int w = headCount; w < length - tailCount; w++) {
            builder.append('*');
        }
        builder.append(text.substring(length - tailCount));
        return builder.toString();
    }

    /**
     * 整段文字着色
     */
    public static CharSequence getColorText(String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge does not take the
        // color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
