/*
 * Lets a logged-in user choose a top-up amount and then opens ToChongZhiActivity to pay for it.
 * Preset options loaded from appPay/findPayActivity.action fill a GridLayout, with a numeric
 * EditText built in code and inserted at the fourth slot, or last when there are fewer presets.
 * lastChecked and lastCheckBox hold the selected preset's model and its check box; the click
 * listener keeps only one preset selected. Typing into either price field unchecks that preset,
 * and clearing the field checks it again. On submit, a checked preset forwards its id and sum,
 * otherwise the typed amount is forwarded as amt with a sum taken from a fixed tier table.
 */
package cn.tortador.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.adapter.itemfactory.CheckedItemFactory;
import cn.tortador.bean.Checked;
import cn.tortador.bean.TopUpType;
import cn.tortador.bean.TopUpTypeList;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.util.AnimationUtils;
import cn.tortador.widget.HintView;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

@InjectContentView(R.layout.activity_top_up)
@InjectParentMember
public class TopUpActivity extends MyActivity {

	@InjectView(R.id.text_topUpActivity_user)
	TextView userTextView;
	@InjectView(R.id.grid_topUpActivity_list)
	GridLayout gridLayout;
	@InjectView(R.id.hint_topUpActivity_hint)
	HintView hintView;
	@InjectView(R.id.edit_topUpActivity_otherPrice)
	EditText otherPriceEditText;
	@InjectView(R.id.text_topUpActivity_submit)
	TextView submitButtonTextView;

	/**
	 * Stays null until the preset list has loaded with at least one entry, which is why onClick
	 * guards it.
	 */
	private EditText customPriceEditText;

	/**
	 * Set together with lastCheckBox; once the user has picked a preset, both stay non-null even
	 * after that preset is unchecked.
	 */
	private Checked lastChecked;
	private CheckBox lastCheckBox;

	private String finalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断一下如果没有登录，就关闭页面
		if (!UserManager.getInstance(getBaseContext()).isLogin()) {
			// Nothing else runs in this case, so no listeners are set and no request is sent.
			finish();
		} else {
			setTitle("充值");
			userTextView.setText(UserManager.getInstance(getBaseContext()).getUser().getName());

			otherPriceEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (lastChecked != null && lastCheckBox != null) {
						// A non-empty amount unchecks the last preset, and clearing the field
						// checks it again. For example, pick a preset, type 50 and it unchecks;
						// delete the 50 and it is checked again.
						lastChecked.setChecked("".equals(editable.toString().trim()));
						lastCheckBox.setChecked("".equals(editable.toString().trim()));
					}
				}
			});

			submitButtonTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field inside the grid takes priority, and the field from the layout is
					// read only when the grid field is empty.
					String customPrice = customPriceEditText != null ? customPriceEditText.getEditableText().toString().trim() : "";
					if ("".equals(customPrice)) {
						customPrice = otherPriceEditText.getEditableText().toString().trim();
					}
					if (lastChecked == null && "".equals(customPrice)) {
						Toast.makeText(getBaseContext(), "请选择充值金额或输入自定义金额", Toast.LENGTH_SHORT).show();
						AnimationUtils.shake(gridLayout);
						AnimationUtils.shake(otherPriceEditText);
					}else {

						Intent intent = new Intent(TopUpActivity.this, ToChongZhiActivity.class);
						String sum = "";
						if(lastChecked != null && lastChecked.isChecked()){
							// Concatenated into a String because ToChongZhiActivity reads the
							// extra with getStringExtra.
							intent.putExtra("payActivityId", ""+((TopUpType)lastChecked).getId());
							finalPrice = ((TopUpType)lastChecked).getChong();
							intent.putExtra("sum",((TopUpType)lastChecked).getSum());
						}else if(!"".equals(customPrice)){
							intent.putExtra("amt",customPrice);
							finalPrice = customPrice;
							Double customAmount;
							try {
								customAmount = Double.parseDouble(finalPrice);
							} catch (NumberFormatException e) {
								Toast.makeText(getBaseContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
								// Returning here keeps the next screen from opening with an
								// unparsable amount.
								return;
							}
							// The sum depends on the typed amount: 99.99 gives "0", 150 gives
							// "20", 250 gives "60", and 300 or more gives "100".
							if(customAmount<100){
								sum = "0";
							}else if(customAmount>=100 && customAmount<200){
								sum = "20";
							}else if(customAmount>=200 && customAmount<300){
								sum = "60";
							}else if(customAmount>=300){
								sum = "100";
							}
							intent.putExtra("sum",sum);
						}
						// Stored in the field too, so getFinalPrice returns the value last
						// forwarded.
						intent.putExtra("finalPrice",finalPrice);
						startActivity(intent);
					}
				}
			});

			// 跑去请求数据
			loadData();
		}
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		// 显示加载中
		hintView.loading().show();

		// 请求数据
		new MyRequest("appPay/findPayActivity.action", TopUpTypeList.class, new MyResponseListener<TopUpTypeList>() {
			@Override
			public void onCompleted(TopUpTypeList topUpTypeListObject) {
				List<TopUpType> topUpTypeList;
				if (topUpTypeListObject != null) {
					topUpTypeList = topUpTypeListObject.getTopUpTypeList();
				} else {
					topUpTypeList = null;
				}

				if (topUpTypeList != null && topUpTypeList.size() > 0) {
					// Clears the views from any earlier load, so a retry does not add a second set
					// of options.
					gridLayout.removeAllViews();
					List<Checked> checkedList = new ArrayList<Checked>(topUpTypeList.size());
					// Each TopUpType is added as a Checked, so the adapter and the factory work
					// only with the Checked interface.
					for (Checked topUpType : topUpTypeList) {
						checkedList.add(topUpType);
					}
					// 开始组装
					AssemblyAdapter adapter = new AssemblyAdapter(checkedList);
					CheckedItemFactory itemFactory = new CheckedItemFactory(gridLayout.getColumnCount(), Color.parseColor("#f6c479"), new CheckedItemFactory.EventListener(){

						@Override
						public void onClickCheck(int position, Checked checked, CheckBox checkBox) {
							// Unchecks the previous preset, both model and view, before checking
							// the tapped one, so only one preset is ever shown as selected.
							if(lastChecked != null && lastCheckBox != null){
								lastChecked.setChecked(false);
								lastCheckBox.setChecked(false);
							}
							checked.setChecked(true);
							checkBox.setChecked(true);
							lastChecked = checked;
							lastCheckBox = checkBox;
						}
					});

					adapter.addItemFactory(itemFactory);
					// There is one more slot than presets so the EditText fits. For example, with
					// 5 presets editPosition is 3: slots 0 to 2 hold presets 0 to 2, slot 3 holds
					// the EditText, and slots 4 and 5 hold presets 3 and 4, each read at index w -
					// 1. With 2 presets the EditText goes last, at slot 2.
					for (int w = 0, widgetCount = adapter.getCount() + 1, editPosition = Math.min(3, adapter.getCount()); w < widgetCount; w++) {
						// 第4个位置（不足4个时放最后）放自定义金额输入框，其后的条目下标后移一位
						if (w == editPosition) {
							EditText editText = new EditText(TopUpActivity.this);
							final float scale = getResources().getDisplayMetrics().density;
							// Converts 50 dp to pixels, rounding to nearest; at a density of 2
							// this gives (int) 100.5 = 100.
							int height = (int) (50 * scale + 0.5f);
							// Half the screen width.
							editText.setLayoutParams(new TableRow.LayoutParams(getResources().getDisplayMetrics().widthPixels / 2, height));
							editText.setGravity(Gravity.CENTER);
							editText.setBackgroundColor(Color.WHITE);
							editText.setHint("输入其他金额");
							editText.setTextSize(13);
							editText.setSingleLine();
							editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							customPriceEditText = editText;
							gridLayout.addView(customPriceEditText);
						} else if (w > editPosition) {
							gridLayout.addView(adapter.getView(w - 1, null, gridLayout));
						} else {
							gridLayout.addView(adapter.getView(w, null, gridLayout));
						}
					}

					// 显示已加载
					hintView.hidden();
				} else {
					hintView.empty("目前不可充值").show();
				}

				// Gives the grid field the same uncheck-on-typing rule as otherPriceEditText. Each
				// successful load builds a new EditText, so the new one needs its own listener.
				if (customPriceEditText != null) {
					customPriceEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							if (lastChecked != null && lastCheckBox != null) {
								lastChecked.setChecked("".equals(editable.toString().trim()));
								lastCheckBox.setChecked("".equals(editable.toString().trim()));
							}
						}
					});
				}
			}

			@Override
			public void onStatusException(MyResponse status) {
				// The hint's click handler reloads the list, which lets the user retry after a
				// failure.
				status.showHintView(hintView, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 重新获取数据
						loadData();
					}
				});
			}

			@Override
			public void onError(MyResponseError error) {
				error.showHintView(hintView, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 重新获取数据
						loadData();
					}
				});
			}
		}).commit(this);
	}

	public String getFinalPrice() {
		return finalPrice;
	}
}
