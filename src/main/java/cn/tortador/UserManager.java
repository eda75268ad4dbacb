/*
 * Singleton that holds the logged-in user and stores it as Gson JSON under USER_KEY in the default
 * preferences. Login state is simply whether a user object is held. The constructor restores the
 * stored user, and login, logout and refreshUserInfo each update both memory and storage.
 */
package cn.tortador;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.tortador.bean.User;

import com.google.gson.GsonBuilder;

public class UserManager {
	public static boolean isOthers = false;
	private static UserManager userManager;
	private static final String USER_KEY = "USER_KEY";
	private SharedPreferences sharedPreferences;

	public static UserManager getInstance(Context context){
		if(userManager == null){
			synchronized (UserManager.class){
				if(userManager == null){
					// The context is used only on this first creation; later callers' contexts are
					// ignored.
					userManager = new UserManager(context);
				}
			}
		}
		return userManager;
	}

	private User user;
	public UserManager(Context context){
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String userInfoJson = sharedPreferences.getString(USER_KEY, null);
		// A missing or blank string means no one is logged in.
		if(userInfoJson != null && !"".equals(userInfoJson.trim())){
			user = new GsonBuilder().create().fromJson(userInfoJson, User.class);
		}
	}

	public boolean isLogin(){
		return user != null;
	}

	public User getUser(){
		return user;
	}

	public void logout(){
		// apply writes asynchronously, while the in-memory user is cleared at once.
		sharedPreferences.edit().remove(USER_KEY).apply();
		user = null;
	}

	public void login(User user){
		sharedPreferences.edit().putString(USER_KEY, new GsonBuilder().create().toJson(user)).apply();
		this.user = user;
		// This is set to true on login, and nothing here resets it.
		isOthers = true;
	}

	public void refreshUserInfo(User user){
		// A user must already be logged in, because the current token is copied onto the new
		// object before it replaces the old one.
		user.setToken(this.user.getToken());
		this.user = user;
		sharedPreferences.edit().putString(USER_KEY, new GsonBuilder().create().toJson(this.user)).apply();
	}
}
