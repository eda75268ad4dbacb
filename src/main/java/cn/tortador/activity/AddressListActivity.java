/*
 * Shows the user's saved addresses in a swipe list, in one of two modes chosen by a boolean extra.
 * In selection mode, started through launchSelectAddressForResult, tapping a row returns that
 * address as JSON, and the row whose id matches the passed id is pre-checked. In management mode,
 * rows swipe left to delete and tapping opens the edit screen. loadData fetches the list and
 * rebuilds the adapter, and onActivityResult reloads or finishes depending on which child screen
 * returned. Click handlers and deletion index the shared addressList field by row position, so it
 * must hold the loaded list.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.AddressItemFactory;
import cn.tortador.bean.Address;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddressListRequest;
import cn.tortador.net.request.DeleteAddressRequest;
import cn.tortador.widget.HintView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

@InjectContentView(R.layout.activity_address_list)
@InjectParentMember
public class AddressListActivity extends MyActivity{
    /**
     * Request codes tell onActivityResult which child screen answered: 101 for the automatic add
     * screen in selection mode, 102 for the add button, 103 for editing.
     */
    public static final int REQUEST_CODE_ADD_ADDRESS = 102;
    public static final int REQUEST_CODE_EDIT_ADDRESS = 103;
    /**
     * Extra key under which the chosen Address is returned as a Gson JSON string.
     */
    public static final String RETURN_JSON_ADDRESS = "RETURN_JSON_ADDRESS";
    /**
     * Both keys are private and set only by the two launch helpers below.
     */
    private static final String PARAM_OPTIONAL_INT_SELECTED_ADDRESS_ID = "PARAM_OPTIONAL_INT_SELECTED_ADDRESS_ID";
    private static final String PARAM_OPTIONAL_BOOLEAN_SELECTED_ADDRESS = "PARAM_OPTIONAL_BOOLEAN_SELECTED_ADDRESS";
    public static final int REQUEST_CODE_SELECT_ADDRESS_ADD_ADDRESS = 101;

    /**
     * onCreate uses these views right after super.onCreate, so they must be injected by then.
     */
    @InjectView(R.id.hint_addressListActivity_hint)
    HintView hintView;
    @InjectView(R.id.list_addressListActivity_content)
    SwipeMenuListView listView;
    @InjectView(R.id.text_addressListActivity_add)
    View addView;

    /**
     * Compared against each loaded address id to decide which row starts checked.
     */
    @InjectExtra(PARAM_OPTIONAL_INT_SELECTED_ADDRESS_ID) private int selectedAddressId;
    /**
     * True for selection mode; false gives management mode with swipe-to-delete and edit on tap.
     */
    @InjectExtra(PARAM_OPTIONAL_BOOLEAN_SELECTED_ADDRESS) private boolean selectedAddress;

    private AssemblyAdapter adapter;
    /**
     * The adapter wraps this same list instance, so removing an element here and notifying the
     * adapter is enough to drop a row.
     */
    private List<Address> addressList;

    /**
     * Sets selection mode, so the caller's onActivityResult receives the chosen address under
     * RETURN_JSON_ADDRESS.
     */
    public static void launchSelectAddressForResult(Activity activity, int selectedAddressId, int requestCode){
        activity.startActivityForResult(new Intent(activity, AddressListActivity.class)
                .putExtra(PARAM_OPTIONAL_INT_SELECTED_ADDRESS_ID, selectedAddressId)
                .putExtra(PARAM_OPTIONAL_BOOLEAN_SELECTED_ADDRESS, true), requestCode);
    }
    /**
     * Same as the Activity variant, but the result is delivered to the fragment.
     */
    public static void launchSelectAddressForResult(Fragment fragment, int selectedAddressId, int requestCode){
        Intent intent = new Intent(fragment.getContext(), AddressListActivity.class);
        intent.putExtra(PARAM_OPTIONAL_INT_SELECTED_ADDRESS_ID, selectedAddressId);
        intent.putExtra(PARAM_OPTIONAL_BOOLEAN_SELECTED_ADDRESS, true);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("常用地址");

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On RESULT_OK this screen finishes with IS_RECEIVE_GENERAL_TICKET instead of
                // reloading.
                startActivityForResult(new Intent(getBaseContext(), AddAddressActivity.class), REQUEST_CODE_ADD_ADDRESS);
            }
        });

        // Swipe-to-delete is wired only in management mode, so rows in selection mode offer no
        // delete menu.
        if(!selectedAddress){
            listView.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    deleteItem.setBackground(getResources().getDrawable(R.drawable.ic_delete));
                    // set item width
                    deleteItem.setWidth((int) (1.5F*getResources().getDrawable(R.drawable.ic_delete).getIntrinsicWidth()));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            });
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The menu index is ignored because the menu holds a single delete item.
                    confirmDeleteAddress(addressList.get(position), position);
                    return false;
                }
            });
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Address address = addressList.get(position);
                if(selectedAddress){
                    // The launching intent is reused as the result, so the caller receives its own
                    // extras plus the JSON address.
                    getIntent().putExtra(RETURN_JSON_ADDRESS, new Gson().toJson(address));
                    setResult(RESULT_OK, getIntent());
                    finish();
                }else{
                    // A RESULT_OK from the edit screen triggers a reload.
                    AddAddressActivity.launchEdit(AddressListActivity.this, address, REQUEST_CODE_EDIT_ADDRESS);
                }
            }
        });

        loadData();
    }

    private void loadData(){
        hintView.loading().show();
        // Start time of this load, used below to open the add screen no sooner than one second in.
        final long startTime = System.currentTimeMillis();
        new AddressListRequest(new MyResponseListener<List<Address>>() {
            @Override
            public void onCompleted(List<Address> addressList) {
                if(addressList != null && addressList.size() > 0){
                    if(selectedAddress){
                        // Only the first address with a matching id is checked; if none matches,
                        // no row is checked.
                        for (Address address : addressList){
                            if(selectedAddressId == address.getId()){
                                address.setChecked(true);
                                break;
                            }
                        }
                    }
                    AddressListActivity.this.addressList = addressList;
                    // A new adapter is built on each successful load around the freshly loaded
                    // list.
                    adapter = new AssemblyAdapter(AddressListActivity.this.addressList);
                    adapter.addItemFactory(new AddressItemFactory(selectedAddress));
                    listView.setAdapter(adapter);
                    hintView.hidden();
                }else{
                    if(selectedAddress){
                        // Open the add screen no sooner than one second after loading began
                        final long time = System.currentTimeMillis();
                        // Example: if the load took 300 ms, the screen is posted with a 700 ms
                        // delay, so it opens 1000 ms after the start.
                        if(time - startTime < 1000){
                            // The handler is bound to the main looper, so the delayed start runs
                            // on the UI thread.
                            Handler handler = new Handler(getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(new Intent(getBaseContext(), AddAddressActivity.class), REQUEST_CODE_SELECT_ADDRESS_ADD_ADDRESS);
                                }

                            }, 1000 - (time - startTime));
                        }else{
                            startActivityForResult(new Intent(getBaseContext(), AddAddressActivity.class), REQUEST_CODE_SELECT_ADDRESS_ADD_ADDRESS);
                        }
                    }else{
                        // In management mode a null or empty list only shows a hint; nothing is
                        // opened automatically.
                        hintView.failed().message("没有地址").transparent().show();
                    }
                }
            }

            @Override
            public void onStatusException(MyResponse myResponse) {
                // The hint's click handler retries by calling loadData again.
                myResponse.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError myResponseError) {
                // Network or parse errors use the same retry path as status errors.
                myResponseError.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result comes from the add screen opened automatically for an empty list; success
        // reloads so the new address can be picked, while any other result leaves nothing to pick
        // and closes the screen.
        if(requestCode == REQUEST_CODE_SELECT_ADDRESS_ADD_ADDRESS){
            if(resultCode == Activity.RESULT_OK){
                loadData();
            }else{
                finish();
            }
        }else if(requestCode == REQUEST_CODE_EDIT_ADDRESS){
            if(resultCode == Activity.RESULT_OK){
                loadData();
            }
        }else if(requestCode == REQUEST_CODE_ADD_ADDRESS){
            // A successful add from the button closes this screen with a custom result code rather
            // than refreshing the list.
            if(resultCode == Activity.RESULT_OK){
                setResult(IS_RECEIVE_GENERAL_TICKET);
                finish();
            }
        }
    }

    /**
     * Custom result code 104, set only when an address was added from the add button.
     */
    public static final int IS_RECEIVE_GENERAL_TICKET = 104;

    /**
     * The position is captured at swipe time and later used to remove the row after the server
     * confirms deletion.
     */
    private void confirmDeleteAddress(final Address address, final int positionInList){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("确定要删除这个地址吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress(address, positionInList);
            }
        });
        // A null listener means the negative button simply dismisses the dialog.
        builder.setNegativeButton("不了", null);
        builder.create().show();
    }

    private void deleteAddress(final Address address, final int positionInList){
        // Deletion is sent by address id; the list is changed only in onCompleted, so a failed
        // request leaves the row in place and shows a toast.
        new DeleteAddressRequest(address.getId(), new MyResponseListener<String>() {

            @Override
            public void onStatusException(MyResponse myResponse) {
                myResponse.showToast(getBaseContext());
            }

            @Override
            public void onError(MyResponseError myResponseError) {
                myResponseError.showToast(getBaseContext());
            }

            @Override
            public void onCompleted(String response) {
                Toast.makeText(getBaseContext(), "删除成功", Toast.LENGTH_SHORT).show();
                // Removes by index from the list the adapter wraps, then notifies the adapter so
                // the row disappears without a reload.
                addressList.remove(positionInList);
                adapter.notifyDataSetChanged();
            }
        }).commit(this);
    }
}
