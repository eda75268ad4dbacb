/*
 * Base class for form-encoded POST requests sent through one shared Volley queue. A subclass's
 * non-static fields, apart from those marked @NotParam, become request parameters alongside any
 * added with putParam. The token field is included, filled from the logged-in user. One of the
 * commit overloads builds the Volley request with a 10-second timeout and no retries, tags it with
 * the owner's request tag, and queues it. On a response or an error, callbacks are dropped if the
 * bound activity or fragment is gone. Otherwise the body is passed through raw, or unwrapped from
 * the MyResponse envelope and parsed with Gson into the requested class or type. The result is
 * dispatched to onCompleted, onStatusException or onError.
 */
package cn.tortador.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.tortador.MyActivity;
import cn.tortador.MyFragment;
import cn.tortador.PreferencesManager;
import cn.tortador.UserManager;
import cn.tortador.util.LogUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 网络请求基类
 */
public class MyRequest implements Response.Listener<String>, Response.ErrorListener {

    /**
     * The server root comes from the api.host system property and falls back to the built-in
     * default when the property is not set.
     */
    public static final String HOST = System.getProperty("api.host", "https://www.api-server.example");
    private static final String TAG = "GoodWaterRequest";

    /**
     * Shared by every request and built lazily from the application context; requestQueue and gson
     * are static, so all instances use the same ones.
     */
    private static RequestQueue requestQueue;
    private static Gson gson;

    @NotParam
    private String path;
    @NotParam
    private Class<?> dataClass;
    @NotParam
    private Type dataType;
    @NotParam
    private MyResponseListener myResponseListener;
    @NotParam
    private WeakReference<MyActivity> activityWeakReference;
    @NotParam
    private WeakReference<MyFragment> fragmentWeakReference;
    @NotParam
    private Context context;
    @NotParam
    private Map<String, String> paramMap;

    /**
     * Sent under the key "token". It stays null when no user is logged in, and null values are
     * left out of the parameters.
     */
    @SerializedName("token")
    private String token;

    /**
     * pageName and finalUrl are set in getRequest and used only in log and crash-report messages.
     */
    @NotParam
    private String pageName;
    @NotParam
    private String finalUrl;

    /**
     * 获取请求队列
     * @param context 上下文
     * @return 请求队列
     */
    public static RequestQueue getRequestQueue(Context context){
        // Once the queue exists, later calls return it whatever context they pass. Before that, a
        // null context returns null.
        if(requestQueue == null && context != null){
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 取消请求
     * @param context 上下文
     * @param tag 标记，通过activity/fragment的getRequestTag()方法获得
     */
    public static void cancelRequest(Context context, String tag){
        // A null context or a missing queue cancels nothing; otherwise every queued request with
        // this tag is cancelled.
        if(context != null){
            RequestQueue requestQueue = getRequestQueue(context);
            if(requestQueue != null){
                requestQueue.cancelAll(tag);
            }
        }
    }

    /**
     * 使用此构造方法会对MyResponse中的data属性进行fromJson
     * @param path 路径
     * @param dataClass 用于解析MyResponse中的data属性
     * @param myResponseListener 请求结果回调
     */
    public MyRequest(String path, Class<?> dataClass, MyResponseListener myResponseListener) {
        // With a class, the envelope's data is parsed by Gson into that class, except String,
        // which is returned as the raw data text.
        this.path = path;
        this.dataClass = dataClass;
        this.myResponseListener = myResponseListener;
    }

    /**
     * 使用此构造方法会对MyResponse中的data属性进行fromJson
     * @param path 路径
     * @param dataType 用于解析MyResponse中的data属性
     * @param myResponseListener 请求结果回调
     */
    public MyRequest(String path, Type dataType, MyResponseListener myResponseListener) {
        // A Type allows generic targets such as a List of beans, which a Class cannot express.
        this.path = path;
        this.dataType = dataType;
        this.myResponseListener = myResponseListener;
    }

    /**
     * 使用此构造方法会把请求结果原原本本返回，不会进行MyResponse处理
     */
    public MyRequest(String path, MyResponseListener<String> myResponseListener) {
        // With neither a class nor a type set, onResponse skips envelope parsing and passes the
        // whole body to onCompleted.
        this.path = path;
        this.myResponseListener = myResponseListener;
    }

    /**
     * 获取Volley请求对象
     */
    private StringRequest getRequest(Context context, final String pageName, String tag){
        final String url = parseUrl();
        // parseParams also reads the current login state to fill token, so parameters reflect the
        // user at commit time.
        final Map<String,String> params = parseParams(context);

        this.pageName = pageName;
        this.finalUrl = url;

        // The token is masked only in the logged copy; the params map that is sent still holds the
        // real value.
        if(PreferencesManager.getInstance().isOutLog(context)){
            // 日志中隐藏token
            Map<String, String> logParams = new HashMap<String, String>(params);
            if(logParams.containsKey("token")){
                logParams.put("token", "***");
            }
            Log.d(TAG, pageName + " - " + getClass().getSimpleName() + ": " + url + " - "+ logParams);
        }
        // This object is both the success and the error listener, so every outcome goes through
        // onResponse or onErrorResponse.
        StringRequest request = new StringRequest(Request.Method.POST, parseUrl(), this, this){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // 设置请求超时10秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 10.0f));
        // commit(Context) passes a null tag, so those requests cannot be cancelled through
        // cancelRequest.
        request.setTag(tag);
        return request;
    }

    private Gson getGson(){
        if(gson == null){
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * Returns this so calls can be chained before commit. Putting a name again replaces its
     * earlier value, and a non-null field with the same key replaces it again in parseParams.
     */
    public MyRequest putParam(String name, String value){
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        paramMap.put(name, value);
        return this;
    }

    public MyRequest removeParam(String name){
        if(paramMap != null){
            paramMap.remove(name);
        }
        return this;
    }

    public MyRequest cleanParams(){
        if(paramMap != null){
            paramMap.clear();
        }
        return this;
    }

    /**
     * 提交请求
     */
    public void commit(MyActivity activity){
        // The application context is kept for the logging preference check in onResponse.
        context = activity.getApplicationContext();

        activityWeakReference = new WeakReference<MyActivity>(activity);
        getRequestQueue(activity).add(getRequest(activity, activity.getClass().getSimpleName(), activity.getRequestTag()));
    }

    /**
     * 提交请求
     */
    public void commit(MyFragment fragment){
        context = fragment.getContext().getApplicationContext();

        Activity activity = fragment.getActivity();
        // When the fragment has no activity, nothing is queued and no callback ever fires.
        if(activity != null){
            fragmentWeakReference = new WeakReference<MyFragment>(fragment);
            getRequestQueue(activity).add(getRequest(activity, fragment.getClass().getSimpleName(), fragment.getRequestTag()));
        }
    }

    /**
     * 提交请求
     */
    public void commit(Context context){
        // No activity or fragment reference is set here, so onResponse and onErrorResponse always
        // reach the listener.
        this.context = context.getApplicationContext();
        // 请求没有和Activity/Fragment绑定，不设置标记
        getRequestQueue(context).add(getRequest(context, "unknown", null));
    }

    /**
     * Examples: path "a/b" or "/a/b" both give HOST + "/a/b", and a null path gives HOST alone.
     */
    private String parseUrl(){
        if(path == null){
            return HOST;
        }else if(path.startsWith("/")){
            return HOST + path;
        }else {
            return HOST + "/" + path;
        }
    }

    private void initBaseParam(Context context) {
        UserManager userManager = UserManager.getInstance(context);
        // Logged out, token keeps whatever it already held; it starts as null, so a fresh request
        // sends no token.
        if(userManager.isLogin()){
            token = userManager.getUser().getToken();
        }
    }

    private Map<String, String> parseParams(Context context){
        // 设置token
        initBaseParam(context);

        // Explicit params are copied first, so a reflected field with the same key overwrites them
        // in the loop below.
        Map<String,String> finalParamMap = new HashMap<String, String>();
        if(paramMap != null && !paramMap.isEmpty()) {
            for(Map.Entry<String, String> entry : paramMap.entrySet()){
                finalParamMap.put(entry.getKey(), entry.getValue());
            }
        }

        // Starts at the runtime subclass so its fields are found, then walks up through each
        // superclass.
        Class<?> clazz = getClass();
        while(clazz != null){
            Field[] fields = clazz.getDeclaredFields();
            if(fields != null && fields.length > 0){
                for(Field paramField : fields){
                    if(Modifier.isStatic(paramField.getModifiers()) || paramField.isAnnotationPresent(NotParam.class)){
                        // 忽略static field/@NotParam field
                        continue;
                    }

                    // 获取参数key
                    String paramKey;
                    // The SerializedName value wins over the field name, which is how the token
                    // field is sent as "token".
                    if(paramField.isAnnotationPresent(SerializedName.class)){
                        paramKey = paramField.getAnnotation(SerializedName.class).value();
                    }else {
                        paramKey = paramField.getName();
                    }

                    // 获取参数值
                    try {
                        // Private fields need setAccessible before get. Values are sent via
                        // toString, so an Integer field holding 3 becomes "3", and null fields are
                        // omitted.
                        paramField.setAccessible(true);
                        Object paramValue = paramField.get(this);
                        if(paramValue != null){
                            finalParamMap.put(paramKey, paramValue.toString());
                        }
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                    }
                }
            }

            // 向上递归获取父类
            if(clazz == MyRequest.class){
                clazz = null;
            }else{
                clazz = clazz.getSuperclass();
            }
        }

        return finalParamMap;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        // 检查与请求绑定的Activity是否被销毁
        if(activityWeakReference != null){
            MyActivity activity = activityWeakReference.get();
            if(activity == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - not found activity reference");
                return;
            }
            if(activity.isFinishing()){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - activity is destroyed");
                return;
            }
        }

        // 检查与请求绑定的Fragment是否被销毁
        if(fragmentWeakReference != null){
            MyFragment fragment = fragmentWeakReference.get();
            if(fragment == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - not found fragment reference");
                return;
            }

            Activity activity = fragment.getActivity();
            if(activity == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - fragment is destroyed");
                return;
            }
        }

        if(myResponseListener != null){
            // The raw VolleyError is wrapped so MyResponseError can pick a message from its type,
            // for example TimeoutError.
            myResponseListener.onError(new MyResponseError(error));
        }
    }

    @Override
    public final void onResponse(String result) {
        if(PreferencesManager.getInstance().isOutLog(context)) {
            Log.d(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - " + result);
        }

        // 检查与请求绑定的Activity是否被销毁
        if(activityWeakReference != null){
            MyActivity activity = activityWeakReference.get();
            if(activity == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - not found activity reference");
                return;
            }
            if(activity.isFinishing()){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - activity is destroyed");
                return;
            }
        }

        // 检查与请求绑定的Fragment是否被销毁
        if(fragmentWeakReference != null){
            MyFragment fragment = fragmentWeakReference.get();
            if(fragment == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - not found fragment reference");
                return;
            }

            Activity activity = fragment.getActivity();
            if(activity == null){
                Log.w(TAG, pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - fragment is destroyed");
                return;
            }
        }

        if(myResponseListener != null){
            // Raw mode, set by the two-argument constructor: no envelope check and no code check.
            if(dataClass == null && dataType == null) {
                // 没有指定data解析类型，把请求结果原原本本返回
                myResponseListener.onCompleted(result);
            }else {
                // 解析结果
                MyResponse myResponse;
                try{
                    myResponse = new MyResponse(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(new MyRequestException(pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - " + result, e));
                    myResponseListener.onError(new MyResponseError(e));
                    return;
                }

                // Only infoCode 200 counts as success; any other code, including a missing one
                // read as 0, goes to onStatusException.
                if (myResponse.isSuccess()) {
                    // 解析data并返回
                    try{
                        if(dataClass != null){
                            // 使用fromJson解析data
                            LogUtils.i("请求成功返回的json串：", myResponse.getData());
                            Object data;
                            // Classes are compared by name; for String the data text is returned
                            // without Gson.
                            if(dataClass.getName().equals(String.class.getName())){
                                // String类型不需要fromJson
                                data = myResponse.getData();
                            }else {
                                data = getGson().fromJson(myResponse.getData(), dataClass);
                            }
                            myResponseListener.onCompleted(data);
                        }else if(dataType != null) {
                            Object data = getGson().fromJson(myResponse.getData(), dataType);
                            myResponseListener.onCompleted(data);
                        }else {
                            myResponseListener.onCompleted(null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        CrashReport.postCatchedException(new MyRequestException(pageName + " - " + getClass().getSimpleName() + ": " + finalUrl + " - " + result, e));
                        myResponseListener.onError(new MyResponseError(e));
                    }
                } else {
                    // 服务器错误或用户错误
                    myResponseListener.onStatusException(myResponse);
                }
            }
        }
    }
}
