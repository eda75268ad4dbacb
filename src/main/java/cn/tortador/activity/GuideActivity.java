/*
 * Pages through three full-screen guide images, and a tap on the last image closes the guide. The
 * fromSettings extra decides which mode runs. When it is false, onCreate stores show_guide as
 * false in the default preferences, and the last tap starts MainActivity before finishing. When it
 * is true, the preference is left alone and the tap only finishes.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.tortador.MyActivity;
import cn.tortador.PreferencesManager;
import cn.tortador.R;
import cn.tortador.adapter.MyFragmentPagerAdapter;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@InjectContentView(R.layout.activity_guide)
@InjectParentMember
public class GuideActivity extends MyActivity {
    @InjectView(R.id.pager_guideActivity_content)
    ViewPager viewPager;

    @InjectExtra("fromSettings")
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Only the third page gets last set to true, so it is the only page that reacts to taps;
        // fromSettings is copied into every page.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                buildFragment(R.drawable.guide_1, false, fromSettings),
                buildFragment(R.drawable.guide_2, false, fromSettings),
                buildFragment(R.drawable.guide_3, true, fromSettings)
        ));

        /*
         * 跳过引导图页，重启APP后将直接跳过引导图页
         */
		if (!fromSettings) {
			// Written when the guide opens, not when the last page is reached, so leaving the
			// guide early still skips it on the next launch.
			PreferencesManager.getInstance().getDefaultPreferences(getBaseContext()).edit().putBoolean("show_guide",false).commit();
		}
	}
    
    /**
     * Values go through the arguments bundle rather than fields set from outside, so a fragment
     * the framework recreates reads the same values back in onCreate.
     */
    private Fragment buildFragment(int resId, boolean last, boolean fromSettings){
        ImageFragment imageFragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resId", resId);
        bundle.putBoolean("last", last);
        bundle.putBoolean("fromSettings", fromSettings);
        imageFragment.setArguments(bundle);
        return imageFragment;
    }


    /**
     * Public and static so the fragment manager can create it again without an outer activity
     * instance.
     */
    public static class ImageFragment extends Fragment{
        int resId;
        boolean last;
        boolean fromSettings;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads back the three values buildFragment put into the arguments; onCreateView
            // depends on them being set here first.
            resId = getArguments().getInt("resId");
            last = getArguments().getBoolean("last");
            fromSettings = getArguments().getBoolean("fromSettings");
        }
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Built in code with no layout: it fills the page and crops the image to cover it.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(resId);
            if(last){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When opened from settings no new MainActivity is started; finishing just
                        // returns to the screen that opened the guide.
                        if(!fromSettings) {
                            startActivity(new Intent(getContext(), MainActivity.class));
                        }
                        getActivity().finish();
                    }
                });
            }
            return imageView;
        }
    }
}
