/*
 * Lets a user rate and review an order: it reads an order id and goods id from the launching
 * intent, fetches a product list over the network, and shows those products and three fixed labels
 * as checkable cells in two grids. Up to three photos, from the gallery or the camera, are each
 * processed by ImageHandler into a timestamped JPEG under the app's files area and kept in
 * takeImageFileList, which drives three preview slots with delete buttons. On submit the form is
 * validated, then any photos are uploaded one by one on a background thread tagged with one random
 * UUID, and the comment request is then sent on the main thread carrying that UUID. Processed
 * photos are deleted when the activity is destroyed.
 */
package cn.tortador.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.CheckedItem2Factory;
import cn.tortador.adapter.itemfactory.CheckedItemFactory;
import cn.tortador.bean.Checked;
import cn.tortador.bean.Index;
import cn.tortador.bean.WaterProduct;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.IndexRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.util.DeviceUtils;
import cn.tortador.util.FileUtils;
import cn.tortador.util.HttpPostUploadUtil;
import cn.tortador.util.ImageHandler;
import cn.tortador.view.ToastCommom;
import cn.tortador.widget.HintView;
import cn.tortador.widget.MyImageView;
import cn.tortador.widget.MyRatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

/**
 * 发表评价Activity
 */
@InjectContentView(R.layout.activity_post_comment)
@InjectParentMember
public class PostCommentActivity extends MyActivity {

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int SELECT_PICTURE = 101;
    private static final int TAKE_PICTURE = 102;
    /**
     * Intent extra keys written by launch and read back by parseParams.
     */
    private static final String PARAM_REQUIRED_INT_ORDER_ID = "PARAM_REQUIRED_INT_ORDER_ID";
    private static final String PARAM_REQUIRED_INT_GOODS_ID = "PARAM_REQUIRED_INT_GOODS_ID";
    /**
     * Subfolder, under the external or internal files dir, that receives processed photos;
     * onDestroy deletes it under both roots.
     */
    private static final String TMEP_PICTURE_DIR = "tempPictures";

    /**
     * Sent as "orderId" by submit; -1 when the extra is absent.
     */
    private int orderId;
    /**
     * Product id pre-checked in the product grid by initProducts; -1 when the extra is absent.
     */
    private int goodsId;

    @InjectView(R.id.hint_postCommentActivity_hint)
    private HintView hintView;
    @InjectView(R.id.rating_postCommentActivity_level)
    private MyRatingBar ratingBar;
    @InjectView(R.id.button_postCommentActivity_camera)
    private View cameraButtonView;
    @InjectView(R.id.text_postCommentActivity_submit)
    private View submitButtonView;
    @InjectView(R.id.grid_postCommentActivity_products)
    private GridLayout productsGridLayout;
    @InjectView(R.id.grid_postCommentActivity_labels)
    private GridLayout labelsGridLayout;
    @InjectView(R.id.edit_postCommentActivity_comment)
    private EditText editText;
    @InjectView(R.id.image_postCommentActivity_1)
    private MyImageView imageView1;
    @InjectView(R.id.image_postCommentActivity_2)
    private MyImageView imageView2;
    @InjectView(R.id.image_postCommentActivity_3)
    private MyImageView imageView3;
    @InjectView(R.id.image_postCommentActivity_delete1)
    private ImageView deleteImageView1;
    @InjectView(R.id.image_postCommentActivity_delete2)
    private ImageView deleteImageView2;
    @InjectView(R.id.image_postCommentActivity_delete3)
    private ImageView deleteImageView3;
    /**
     * Assigned in initProducts from the server response and walked by the submit handler to
     * collect the checked products, so it stays null until loading succeeds.
     */
    private List<WaterProduct> waterProductList;
    /**
     * Holds only the three real labels, not the empty filler cells, so the submit handler never
     * sees fillers.
     */
    private List<Checked> labelCheckedList;
    /**
     * Camera output target, set when the camera option is picked and read again in
     * takePictureHandle once the camera returns.
     */
    private File takeFile;
    /**
     * Paths of finished JPEGs in slot order; null until the first image is processed, capped at
     * three by the camera button check, and shrunk by index in the delete handlers.
     */
    private List<String> takeImageFileList;
    /**
     * Kept as a field because whichever step ends the submit flow (an upload failure or a submit
     * response) must dismiss it.
     */
    private ProgressDialog submitProgressDialog;
    /**
     * Custom toast helper used only for the success message after submitting.
     */
    private ToastCommom toastCommom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastCommom = ToastCommom.createToastConfig();
        // Views and loading are set up only when the parameters parse; otherwise the activity
        // closes at once.
        if (!parseParams()) {
            finish();
        } else {
            setTitle("评价");
            initViews();
            loadData();
        }
    }

    /**
     * 解析参数
     *
     * @return true：解析成功，false：解析失败
     */
    private boolean parseParams() {
        // A missing extra reads as -1.
        orderId = getIntent().getIntExtra(PARAM_REQUIRED_INT_ORDER_ID, -1);
        goodsId = getIntent().getIntExtra(PARAM_REQUIRED_INT_GOODS_ID, -1);

        return orderId != -2;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Editable so the user can set a score; the submit handler treats progress 0 as no score
        // chosen.
        ratingBar.setEditMode(true);

        cameraButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three is the number of preview slots, so a fourth image is refused before the
                // chooser dialog opens.
                if (takeImageFileList != null && takeImageFileList.size() == 3) {
                    Toast.makeText(getBaseContext(), "最多选三张", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostCommentActivity.this);
                    builder.setItems(new String[]{"从相册选取", "拍照"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the items array: 0 is the gallery, 1 is the
                            // camera.
                            if (which == 0) {
                                // Asks any app that can supply an openable image; the returned
                                // content Uri is processed in selectPictureHandle.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
                            } else if (which == 1) {
                                // The same "takePicture" file is reused on each capture; a null
                                // file and a failed createFile both end in the same storage toast.
                                takeFile = FileUtils.getFileFromAppFiles(getBaseContext(), "takePicture");
                                if (takeFile == null) {
                                    Toast.makeText(getBaseContext(), "您的存储卡无法使用", Toast.LENGTH_SHORT).show();
                                } else if (!FileUtils.createFile(takeFile, true)) {
                                    Toast.makeText(getBaseContext(), "您的存储卡无法使用", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // With EXTRA_OUTPUT the camera writes the full image into
                                    // takeFile rather than returning it in the result intent,
                                    // which is why takePictureHandle ignores its data.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeFile));
                                    startActivityForResult(intent, TAKE_PICTURE);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });

        submitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids and names are built in step so position n in one string matches position n
                // in the other; checked products with ids 5 and 9 named A and B give "5,9" and
                // "A,B".
                StringBuilder productIdsBuilder = new StringBuilder();
                StringBuilder productNamesBuilder = new StringBuilder();
                for (WaterProduct waterProduct : waterProductList) {
                    if (waterProduct.isChecked()) {
                        // A comma goes only before the second and later items, so there is no
                        // leading or trailing separator.
                        if (productIdsBuilder.length() > 0) {
                            productIdsBuilder.append(",");
                            productNamesBuilder.append(",");
                        }
                        productIdsBuilder.append(waterProduct.getId());
                        productNamesBuilder.append(waterProduct.getName());
                    }
                }
                // Checks run in the order brand, score, text; the first that fails shows a toast,
                // shakes its view and stops the submit.
                if (productIdsBuilder.length() == 0) {
                    Toast.makeText(getBaseContext(), "请选择品牌", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(productsGridLayout);
                } else {
                    // Labels are optional; none checked gives an empty string that is still sent.
                    StringBuilder labelsBuilder = new StringBuilder();
                    for (Checked checked : labelCheckedList) {
                        if (checked.isChecked()) {
                            if (labelsBuilder.length() > 0) {
                                labelsBuilder.append(",");
                            }
                            labelsBuilder.append(checked.getCheckedLabel());
                        }
                    }
                    if (ratingBar.getProgress() == 0) {
                        Toast.makeText(getBaseContext(), "请选择评分", Toast.LENGTH_SHORT).show();
                        AnimationUtils.shake(ratingBar);
                    } else {
                        // Trimmed so a comment of only spaces counts as empty and is rejected.
                        final String comment = editText.getEditableText().toString().trim();
                        if ("".equals(comment)) {
                            Toast.makeText(getBaseContext(), "请输入评价内容", Toast.LENGTH_SHORT).show();
                            AnimationUtils.shake(editText);
                        } else {
                            submitProgressDialog = new ProgressDialog(PostCommentActivity.this);
                            submitProgressDialog.setMessage("正在提交，请稍后...");
                            submitProgressDialog.show();
                            // With photos, the upload thread calls submit later with its UUID;
                            // without, submit runs now with a null UUID, so no imagesPath is sent.
                            if (takeImageFileList != null && takeImageFileList.size() > 0) {
                                uploadImage(productIdsBuilder.toString(), productNamesBuilder.toString(), ratingBar.getProgress(), labelsBuilder.toString(), comment);
                            } else {
                                submit(productIdsBuilder.toString(), productNamesBuilder.toString(), ratingBar.getProgress(), labelsBuilder.toString(), comment, null);
                            }
                        }
                    }
                }
            }
        });

        deleteImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(0) shifts later paths down, so refreshTakeImages redraws every slot: with
                // three photos, deleting the first moves the second and third into slots one and
                // two and hides the third delete button.
                if (takeImageFileList != null && takeImageFileList.size() > 0) {
                    takeImageFileList.remove(0);
                    refreshTakeImages();
                }
            }
        });

        deleteImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as above for the second slot; it needs at least two photos.
                if (takeImageFileList != null && takeImageFileList.size() > 1) {
                    takeImageFileList.remove(1);
                    refreshTakeImages();
                }
            }
        });

        deleteImageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same for the third slot; nothing shifts because it is the last position.
                if (takeImageFileList != null && takeImageFileList.size() > 2) {
                    takeImageFileList.remove(2);
                    refreshTakeImages();
                }
            }
        });

        // One LayoutParams object is shared by all three previews: width is screen width minus
        // 32dp, split in three, and height is 100dp; on a 1080px screen where 32dp is 96px, each
        // is (1080 - 96) / 3 = 328px wide.
        ViewGroup.LayoutParams params = imageView1.getLayoutParams();
        params.width = (int) ((getResources().getDisplayMetrics().widthPixels - DeviceUtils.dp2px(getBaseContext(), 32)) / 3.0f);
        params.height = (int) DeviceUtils.dp2px(getBaseContext(), 100);
        imageView1.setLayoutParams(params);
        imageView2.setLayoutParams(params);
        imageView3.setLayoutParams(params);

        // The list is still null here, so this clears all three slots and hides their delete
        // buttons.
        refreshTakeImages();
    }

    /**
     * Builds the label grid from three fixed labels, padding the last row with empty Checked
     * cells; each cell view is created once through the adapter and added straight into the
     * GridLayout, so the grid holds static views.
     */
    private void initLabels() {
        labelCheckedList = new ArrayList<>(5);
        labelCheckedList.add(new Checked("速度快"));
        labelCheckedList.add(new Checked("态度好"));
        labelCheckedList.add(new Checked("性价比高"));

        // 用空项补满最后一行
        int fillCount = labelCheckedList.size() % labelsGridLayout.getColumnCount() == 0 ? 0 : labelsGridLayout.getColumnCount() - (labelCheckedList.size() % labelsGridLayout.getColumnCount());
        // Separate list so the fillers reach only the adapter while labelCheckedList keeps just
        // the real labels.
        List<Checked> finalLabelCheckedList = new ArrayList<>(labelCheckedList.size() + fillCount);
        for (Checked label : labelCheckedList) {
            finalLabelCheckedList.add(label);
        }
        if (fillCount > 0) {
            for (int w = 0; w < fillCount; w++) {
                finalLabelCheckedList.add(new Checked());
            }
        }

        // The adapter is used only as a view factory: getView is called once per position with no
        // view to reuse.
        final AssemblyAdapter labelAdapter = new AssemblyAdapter(finalLabelCheckedList);
        labelAdapter.addItemFactory(new CheckedItem2Factory(labelsGridLayout.getColumnCount()));
        for (int w = 0; w < labelAdapter.getCount(); w++) {
            labelsGridLayout.addView(labelAdapter.getView(w, null, labelsGridLayout));
        }
    }

    /**
     * Stores the loaded products, pre-checks the one whose id equals goodsId, pads the last row
     * and fills the product grid the same way as initLabels.
     */
    private void initProducts(List<WaterProduct> waterProductList) {
        this.waterProductList = waterProductList;
        for (WaterProduct water : this.waterProductList) {
            // When goodsId is -1 or matches no product, nothing starts checked and the user must
            // pick a brand.
            if (goodsId == water.getId()) {
                water.setChecked(true);
            }
        }

        // With 5 products and 3 columns, 5 % 3 = 2, so 3 - 2 = 1 filler makes 6 cells; with 6
        // products the remainder is 0 and no filler is added.
        int fillCount = this.waterProductList.size() % productsGridLayout.getColumnCount() == 0 ? 0 : productsGridLayout.getColumnCount() - (this.waterProductList.size() % productsGridLayout.getColumnCount());
        List<Checked> productCheckedList = new ArrayList<>(this.waterProductList.size() + fillCount);
        for (WaterProduct waterProduct : this.waterProductList) {
            // The same WaterProduct objects go into the grid list and stay in waterProductList,
            // which is where the submit handler reads isChecked from.
            productCheckedList.add(waterProduct);
        }
        if (fillCount > 0) {
            for (int w = 0; w < fillCount; w++) {
                productCheckedList.add(new Checked());
            }
        }

        final AssemblyAdapter productAdapter = new AssemblyAdapter(productCheckedList);
        productAdapter.addItemFactory(new CheckedItemFactory(productsGridLayout.getColumnCount()));
        for (int w = 0; w < productAdapter.getCount(); w++) {
            productsGridLayout.addView(productAdapter.getView(w, null, productsGridLayout));
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The hint view covers the form until the product list arrives; each callback below either
        // hides it or swaps in an empty or error state.
        hintView.loading().show();
        IndexRequest request = new IndexRequest(new MyResponseListener<Index>() {
            @Override
            public void onCompleted(Index index) {
                // An empty or missing product list shows an empty state and leaves both grids
                // unbuilt, so no review can be filled in.
                if (index != null && index.getWaterProductList() != null && index.getWaterProductList().size() > 0) {
                    // Grids are built only on success; the error paths below retry by calling
                    // loadData again, which never runs after a successful load.
                    initLabels();
                    initProducts(index.getWaterProductList());
                    hintView.hidden();
                } else {
                    hintView.empty("没有找到品牌信息，无法评价").show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                // The retry listener restarts the whole load, including the loading hint.
                status.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError error) {
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
        // The request is committed with this activity as its context.
        request.commit(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker or camera, is ignored and
        // leaves the image list unchanged.
        switch (requestCode) {
            case SELECT_PICTURE:
                if (resultCode == RESULT_OK) {
                    selectPictureHandle(data);
                }
                break;
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    takePictureHandle(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slot i shows path i and its delete button when the list has more than i entries; otherwise
     * the image is cleared and the button hidden, so slots always mirror the list.
     */
    private void refreshTakeImages() {
        if (takeImageFileList != null && takeImageFileList.size() > 0) {
            imageView1.displayImage(takeImageFileList.get(0));
            deleteImageView1.setVisibility(View.VISIBLE);
        } else {
            imageView1.setImageDrawable(null);
            deleteImageView1.setVisibility(View.GONE);
        }

        if (takeImageFileList != null && takeImageFileList.size() > 1) {
            imageView2.displayImage(takeImageFileList.get(1));
            deleteImageView2.setVisibility(View.VISIBLE);
        } else {
            imageView2.setImageDrawable(null);
            deleteImageView2.setVisibility(View.GONE);
        }

        if (takeImageFileList != null && takeImageFileList.size() > 2) {
            imageView3.displayImage(takeImageFileList.get(2));
            deleteImageView3.setVisibility(View.VISIBLE);
        } else {
            imageView3.setImageDrawable(null);
            deleteImageView3.setVisibility(View.GONE);
        }
    }

    /**
     * Processes the gallery Uri into a new file path; the path joins the list only once
     * ImageHandler reports success, so the list never holds a half-written file.
     */
    private void selectPictureHandle(Intent data) {
        Uri uri = data.getData();
        // Null when neither an external nor an internal files dir is available.
        final String imageFilePath = getImageFilePath();
        if (imageFilePath == null) {
            Toast.makeText(getBaseContext(), "您的存储卡无法使用", Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(PostCommentActivity.this);
            progressDialog.setMessage("正在处理图片，请稍后...");
            progressDialog.show();
            // This constructor takes the source as a Uri, unlike the camera path, which passes a
            // file path.
            ImageHandler imageHandler = new ImageHandler(getBaseContext(), uri, imageFilePath);
            imageHandler.handle(new ImageHandler.Listener() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    if (takeImageFileList == null) {
                        takeImageFileList = new LinkedList<>();
                    }
                    takeImageFileList.add(imageFilePath);
                    refreshTakeImages();
                }

                @Override
                public void onFailed() {
                    progressDialog.dismiss();
                    Toast.makeText(getBaseContext(), "处理失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as selectPictureHandle, but the source is the camera's output file; data is unused
     * because EXTRA_OUTPUT sent the image to takeFile.
     */
    private void takePictureHandle(Intent data) {
        // If the camera wrote no file, the result is dropped without a message.
        if (takeFile == null || !takeFile.exists()) {
            return;
        }
        final String imageFilePath = getImageFilePath();
        if (imageFilePath == null) {
            Toast.makeText(getBaseContext(), "您的存储卡无法使用", Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(PostCommentActivity.this);
            progressDialog.setMessage("正在处理图片，请稍后...");
            progressDialog.show();
            ImageHandler imageHandler = new ImageHandler(takeFile.getPath(), imageFilePath);
            imageHandler.handle(new ImageHandler.Listener() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    if (takeImageFileList == null) {
                        takeImageFileList = new LinkedList<>();
                    }
                    takeImageFileList.add(imageFilePath);
                    refreshTakeImages();
                }

                @Override
                public void onFailed() {
                    progressDialog.dismiss();
                    Toast.makeText(getBaseContext(), "处理失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Prefers the external files dir and falls back to the internal one; the name is the current
     * time in milliseconds, giving a path of the form dir/tempPictures/millis.jpg, or null when
     * neither dir exists.
     */
    private String getImageFilePath() {
        String result = null;
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (dir != null) {
            result = dir.getPath() + File.separator + TMEP_PICTURE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
        }
        return result;
    }

    /**
     * Uploads up to three photos one after another on a new thread and, only when all succeed,
     * posts submit back to the main thread with the UUID that tagged them.
     */
    private void uploadImage(final String productIds, final String productNames, final int level, final String labels, final String comment) {
        // 上传线程用提交时的图片副本，之后删改图片不影响它
        final List<String> takeImageFileList = this.takeImageFileList != null ? new ArrayList<>(this.takeImageFileList) : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every upload in this submission carries this value as attachRelaId, and submit
                // sends the same value as imagesPath.
                final String uuid = UUID.randomUUID().toString();
                HashMap<String, String> textMap = new HashMap<>();
                textMap.put("attType", "1");
                textMap.put("pathKey", "weixin");
                textMap.put("attachRelaId", uuid);
                // fileMap is reused: each put replaces the single "attachFile" entry, so every
                // request carries exactly one file.
                HashMap<String, String> fileMap = new HashMap<>();
                if (takeImageFileList != null && takeImageFileList.size() > 0) {
                    fileMap.put("attachFile", takeImageFileList.get(0));
                    // Upload host comes from the "upload.host" system property, with a built-in
                    // default, followed by a fixed path.
                    String requestUrl = System.getProperty("upload.host", "http://upload.example") + "/attachmentController/uploadAjax.action";
                    // On failure the dialog and toast are handled through a main-looper Handler
                    // because they are views, and the return skips the remaining uploads and the
                    // submit; pressing submit again uploads every photo again under a new UUID.
                    if (!HttpPostUploadUtil.formUpload(requestUrl, textMap, fileMap)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                submitProgressDialog.dismiss();
                                Toast.makeText(getBaseContext(), "上传图片失败，请重新提交", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }
                // Second photo, uploaded only when the first succeeded.
                if (takeImageFileList != null && takeImageFileList.size() > 1) {
                    fileMap.put("attachFile", takeImageFileList.get(1));
                    String requestUrl = System.getProperty("upload.host", "http://upload.example") + "/attachmentController/uploadAjax.action";
                    if (!HttpPostUploadUtil.formUpload(requestUrl, textMap, fileMap)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                submitProgressDialog.dismiss();
                                Toast.makeText(getBaseContext(), "上传图片失败，请重新提交", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }
                // Third photo, likewise only after the first two succeeded.
                if (takeImageFileList != null && takeImageFileList.size() > 2) {
                    fileMap.put("attachFile", takeImageFileList.get(2));
                    String requestUrl = System.getProperty("upload.host", "http://upload.example") + "/attachmentController/uploadAjax.action";
                    if (!HttpPostUploadUtil.formUpload(requestUrl, textMap, fileMap)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                submitProgressDialog.dismiss();
                                Toast.makeText(getBaseContext(), "上传图片失败，请重新提交", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }

                // Reached only after every upload returned true; submit goes to the main thread
                // because it touches the dialog and starts a request from this activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        submit(productIds, productNames, level, labels, comment, uuid);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Sends the review with the comma-joined ids, names and labels; imageUuid is null when no
     * photos were attached.
     */
    private void submit(String productIds, String productNames, int level, String labels, String comment, String imageUuid) {
        MyRequest request = new MyRequest("appComment/saveComment.action", String.class, new MyResponseListener<String>() {
            @Override
            public void onCompleted(String result) {
                // On success the dialog closes, a custom toast shows, the main activity opens and
                // this screen closes.
                submitProgressDialog.dismiss();
                toastCommom.ToastShow(PostCommentActivity.this,(ViewGroup)findViewById(R.id.toast_layout_root),"评价成功，积分加3分");
                MainActivity.launchToShowPage(PostCommentActivity.this);
                finish();
            }

            @Override
            public void onStatusException(MyResponse status) {
                // On a status or network error the dialog closes but the activity stays open with
                // its input, so the user can submit again.
                submitProgressDialog.dismiss();
                status.showToast(getBaseContext());
            }

            @Override
            public void onError(MyResponseError error) {
                submitProgressDialog.dismiss();
                error.showToast(getBaseContext());
            }
        });
        // Ints are sent as strings by concatenating with an empty string; a score of 4 becomes
        // "4".
        request.putParam("orderId", "" + orderId);
        request.putParam("goodsBrandCode", productIds);
        request.putParam("goodsBrandName", productNames);
        request.putParam("evaluation", "" + level);
        request.putParam("evaluationLabel", labels);
        request.putParam("gDesc", comment);
        // imagesPath is left out entirely when no photos were uploaded.
        if (imageUuid != null) {
            request.putParam("imagesPath", imageUuid);
        }
        request.commit(this);
    }

    @Override
    protected void onDestroy() {
        // Both roots are checked because getImageFilePath may have used either one, depending on
        // whether external storage was available.
        super.onDestroy();
        File dir = getExternalFilesDir(null);
        if (dir != null) {
            File exTempPictureDir = new File(dir, TMEP_PICTURE_DIR);
            if (exTempPictureDir.exists()) {
                FileUtils.deleteDir(exTempPictureDir);
            }
        }
        dir = getFilesDir();
        if (dir != null) {
            File exTempPictureDir = new File(dir, TMEP_PICTURE_DIR);
            if (exTempPictureDir.exists()) {
                FileUtils.deleteDir(exTempPictureDir);
            }
        }
    }

    /**
     * Starts this screen for one order; goodsId picks the product that starts checked in the brand
     * grid.
     */
    public static void launch(Context context, int orderId, int goodsId) {
        Intent intent = new Intent(context, PostCommentActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_ORDER_ID, orderId);
        intent.putExtra(PARAM_REQUIRED_INT_GOODS_ID, goodsId);
        context.startActivity(intent);
    }
}
