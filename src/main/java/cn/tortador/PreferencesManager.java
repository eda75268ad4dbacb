/*
 * Lazily created singleton that hands out the default shared preferences and a per-user
 * preferences file. It also offers shortcut access to the out_log flag.
 */
package cn.tortador;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {

    private static PreferencesManager preferencesManager;
    
    /**
     * The instance is created on the first call; the null check is repeated inside the lock so
     * that callers who were waiting do not create a second one.
     */
    public static PreferencesManager getInstance(){
        if(preferencesManager == null){
            synchronized (PreferencesManager.class){
                if(preferencesManager == null){
                    preferencesManager = new PreferencesManager();
                }
            }
        }
        return preferencesManager;
    }

	/**
	 * 获取用户配置文件，如果未登录将返回null
	 */
	public SharedPreferences getUserPreferences(Context context){
		UserManager userManager = UserManager.getInstance(context);
		// The file name joins the package name and the user id, so "a.b" with id 7 gives "a.b_7";
		// the method returns null when no user is logged in.
		return userManager.isLogin() ? context.getSharedPreferences(context.getPackageName() + "_" + userManager.getUser().getId(), Context.MODE_PRIVATE) : null;
	}

	/**
	 * 获取默认配置文件
	 */
	public SharedPreferences getDefaultPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	//----------------------------------------------------以下为快捷方法

	public boolean isOutLog(Context context){
		return getDefaultPreferences(context).getBoolean("out_log", false);
	}

	public boolean setOutLog(Context context, boolean outLog){
		// commit writes synchronously and returns whether the write succeeded.
		return getDefaultPreferences(context).edit().putBoolean("out_log", outLog).commit();
	}
}
