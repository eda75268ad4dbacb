/*
 * Shows the about screen, which takes its layout from the InjectContentView annotation, and sets a
 * fixed title in onCreate.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.tortador.MyActivity;
import cn.tortador.R;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;

@InjectContentView(R.layout.activity_about)
@InjectParentMember
public class AboutActivity extends MyActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于我们");
	}
}
