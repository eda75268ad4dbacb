/*
 * Checked exception used as the crash-report wrapper for response parsing failures; its message
 * identifies the page, request class, URL and raw body.
 */
package cn.tortador.net;

public class MyRequestException extends Exception {
    public MyRequestException(String detailMessage) {
        super(detailMessage);
    }

    public MyRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MyRequestException(Throwable throwable) {
        super(throwable);
    }
}
