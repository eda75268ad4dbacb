/*
 * Callbacks for a MyRequest: parsed data on success, the envelope on a non-200 code, and a wrapped
 * exception on transport or parse failures.
 */
package cn.tortador.net;

public interface MyResponseListener<T> {
    void onCompleted(T data);
    void onStatusException(MyResponse e);
    void onError(MyResponseError e);
}
