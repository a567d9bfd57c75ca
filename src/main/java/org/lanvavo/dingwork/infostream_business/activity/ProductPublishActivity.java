/*
 * Edits one product/service listing and sends it to the server, either to publish it or to save it
 * as a draft, and can load an existing one first when a product id is passed in. Picked photos go
 * through the system crop activity, and the cropped files collect in localPathPics beside any
 * remote URLs loaded from the server. On submit, the fields are validated, then local files are
 * uploaded one at a time to OSS. After that, a single add or update request carries the joined
 * image keys and service types, and EventBus events tell other screens to refresh. The selected
 * service types sit in a static list that this screen, its adapter and the type picker's result
 * all change.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.infostream_business.adapter.ProductHasSelectedTypeAdapter;
import org.lanvavo.dingwork.infostream_business.adapter.ProductPicAdapter;
import org.lanvavo.dingwork.infostream_business.entity.EventBusProductOpe;
import org.lanvavo.dingwork.infostream_business.entity.ProductDetails;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.ToastUtil;

public class ProductPublishActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView button_right_publish, button_right_save, text_title;
    private ImageView title_bottom_line;
    private RelativeLayout title;
    private GridView productPicGv;
    ProductPicAdapter productPicAdapter;
    private EditText productNameEt, productTelEt, productMoneyEt;
    private TextView addPicWarnTv, productDetailsTv;
    private RelativeLayout editDetailsRl;
    private ImageView productAddTypeIv;
    private RecyclerView productTypeRcv;
    /**
     * Holds full http URLs loaded from the server and absolute paths of cropped local files. The
     * grid adapter shares this same list object, and uploading removes entries from its head.
     */
    ArrayList<String> localPathPics = new ArrayList<>();
    /**
     * Collects the remote path or OSS object key for each image, in upload order, so pulishProduct
     * can join them into the img parameter.
     */
    ArrayList<String> hasUploadPathPics = new ArrayList<>();
    ProductHasSelectedTypeAdapter productHasSelectedTypeAdapter;
    /**
     * Static, so it outlives one instance of this screen. onCreate empties or recreates it,
     * onDestroy nulls it, and the add-type icon is hidden once it holds three entries.
     */
    public static ArrayList<String> hasSelectType = new ArrayList<>();
    /**
     * The form values are read from the EditTexts only when the user goes back or submits. content
     * is the text returned by the details editor, or the text loaded from an existing product.
     */
    private String productTitle = "", productTel = "", productMoney = "", content = "";
    String productId, businessId;
    /**
     * Defaults to 5 when the extra is absent. After a successful save it decides which extra
     * EventBus events are posted.
     */
    int fromType;
    /**
     * Prefix handed to sendFileToOss for every uploaded product image.
     */
    private String pre = "product/";
    private ProductDetails productDetails;
    /**
     * Before Android 11 this is set by getTempFile when the crop starts. After the crop returns,
     * it is replaced by the final file path, which is then added to the list.
     */
    private String tempPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The later lines use productPicGv, productId and the other fields directly, so they
        // depend on findView and getExras having already filled them in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_publish);
        // The static list may still hold types from an earlier instance, or may have been nulled
        // by onDestroy, so it is reset before the adapter takes it.
        if (hasSelectType == null) {
            hasSelectType = new ArrayList<>();
        } else {
            hasSelectType.clear();
        }

        // The adapter is given localPathPics itself, so every add or remove on that list shows up
        // after notifyDataSetChanged.
        productPicAdapter = new ProductPicAdapter(mContext, localPathPics);
        productPicGv.setAdapter(productPicAdapter);
        productPicAdapter.setOnClickItemSomeListener(new ProductPicAdapter.OnClickItemSomeListener() {
            @Override
            public void clickAddPhotoListener() {
                //添加图片
                selPhotos();
            }

            @Override
            public void clickDeletePhotoListener(String localPath) {
                //删除图片
                localPathPics.remove(localPath);
                productPicAdapter.notifyDataSetChanged();
                if (localPathPics.size() > 0) {
                    addPicWarnTv.setVisibility(View.GONE);
                } else {
                    addPicWarnTv.setVisibility(View.VISIBLE);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productTypeRcv.setLayoutManager(linearLayoutManager);
        productHasSelectedTypeAdapter = new ProductHasSelectedTypeAdapter(this, hasSelectType);
        productTypeRcv.setAdapter(productHasSelectedTypeAdapter);
        // Expects the delete view's tag to hold the type string. After any delete there are at
        // most two types, so the add icon is shown again.
        productHasSelectedTypeAdapter.setOnClickDeleteTypeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = (String) v.getTag();
                hasSelectType.remove(type);

                productHasSelectedTypeAdapter.notifyDataSetChanged();
                productAddTypeIv.setVisibility(View.VISIBLE);
            }
        });
        // A non-empty productId means edit mode, so the existing listing is fetched and pre-fills
        // the form.
        if (!TextUtils.isEmpty(productId)) {
            getBusiness(productId);
        }
    }


    /**
     * Sends the user id, the company code and the product id to the detail endpoint, then copies
     * the returned ProductDetails into the form, the image list and the type list. It also keeps
     * productDetails so that clickBack can find unsaved edits.
     */
    private void getBusiness(String id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", getCurrentUser().getId());//当然登录用户id
        hashMap.put("credit_code", businessId);//企业code
        hashMap.put("service_id", id);//服务id

        getDataFromServer("https://api.example/app/service/detail", hashMap, new HttpCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new NewResult(obj, ProductDetails.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse output) {
                NewResult<ProductDetails> result = (NewResult<ProductDetails>) output;
                productDetails = result.getData();
                if (productDetails != null) {
                    if (!TextUtils.isEmpty(productDetails.getImg())) {
                        localPathPics.clear();
                        String[] imgs = productDetails.getImg().split(",");
                        for (int i = 0; i < imgs.length; i++) {
                            if (imgs[i].startsWith("http")) {
                                localPathPics.add(imgs[i]);
                            } else {
                                localPathPics.add("https://oss.example/" + imgs[i]);
                            }
                        }
                        productPicAdapter.notifyDataSetChanged();
                    }
                    productNameEt.setText(productDetails.getTitle());
                    productTelEt.setText(productDetails.getMobile());
                    productMoneyEt.setText(productDetails.getPrice());

                    // The full content is kept for resubmission, but only a short plain-text
                    // summary from getArticleTitle is shown.
                    content = productDetails.getContent();

                    if (!TextUtils.isEmpty(content)) {
                        productDetailsTv.setText(getArticleTitle(content));
                    }
                    if (!TextUtils.isEmpty(productDetails.getServiceThree())) {
                        hasSelectType.clear();
                        // For example, "A,B,C" gives three types, which hides the add icon because
                        // three is the limit.
                        String[] types = productDetails.getServiceThree().split(",");
                        for (int i = 0; i < types.length; i++) {
                            hasSelectType.add(types[i]);
                        }
                        productHasSelectedTypeAdapter.notifyDataSetChanged();
                        productAddTypeIv.setVisibility(hasSelectType.size() >= 3 ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse output) {
                ToastUtil.showToast(mContext, output.getMsg());
            }

            @Override
            public void onAfter() {
                // Runs after both success and failure, so the progress dialog is always dismissed.
                cancelProgressDialog();
            }
        });
    }

    /**
     * Opens the photo picker limited to one image. Its result comes back under
     * PIC_SEL_REQUEST_CODE and goes through dealImages into the crop step.
     */
    private void selPhotos() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        intent.putExtra("sendstr", "确定");
        intent.putExtra("maxselnum", 1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);

        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Turns the first returned Uri into a file path and starts cropping it. The break at the end
     * of the loop means any further Uris are ignored.
     */
    private void dealImages(List<Uri> uris, boolean isOrigin) {
        if (uris == null || uris.size() == 0)
            return;

        for (Uri uri : uris) {
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getEncodedPath(), 3, 0, 0);// 裁剪图片
            } else {// content://
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                String img_path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
                editImage(img_path, 3, 0, 0);
            }
            break;
        }
    }

    private void editImage(String uri, int requestCode, int width, int height) {
        startPhotoZoom(Uri.fromFile(new File(uri)), requestCode, width, height);
    }

    /**
     * Starts the system crop activity for uri, and its result comes back to onActivityResult under
     * requestCode. The output goes to a file, not to returned data: on Android 11+ it goes to the
     * Uri prepared by CropImgFor11Util, and on older versions to a new temp file whose path is
     * stored in tempPath.
     */
    private void startPhotoZoom(Uri uri, int requestCode, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CropImgFor11Util.getCropUriFor11(mContext);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The crop box keeps a 750:424 aspect ratio.
        intent.putExtra("aspectX", 750);
        intent.putExtra("aspectY", 424);
        // Given a size, the output is square at the smaller side, capped at 640. For example,
        // 800x600 gives 600x600 and 1200x900 gives 640x640. editImage always passes 0,0, so the
        // else branch asks for 750x424.
        if (width != 0 && height != 0) {
            if (width > height)
                width = height;
            if (width < 640) {
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", width);// 输出图片大小
            } else {
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
            }
        } else {
            intent.putExtra("outputX", 750);
            intent.putExtra("outputY", 424);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the cropped image is read from the EXTRA_OUTPUT file and not
        // from the result Intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Makes sure the files directory exists, then creates a uniquely named .jpg inside it. It also
     * stores that path in tempPath, which is how onActivityResult finds the crop output on older
     * Android versions.
     */
    private File getTempFile() {
        File file = null;
        String filepath = FileUtil.getFilesPath(mContext);
        file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        tempPath = filepath + ParamUtil.getFileName() + ".jpg";
        file = new File(tempPath);
        // If createNewFile throws, the exception is ignored and the File for the path is still
        // returned.
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        log_w("send file 973 tempPath=" + tempPath);
        return file;
    }

    /**
     * Same as getTempFile but leaves tempPath alone, so the caller can copy into the new file and
     * then choose which path to keep.
     */
    private File getCopyTempFile() {
        File file = null;
        String filepath = FileUtil.getFilesPath(mContext);
        file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        filepath = filepath + ParamUtil.getFileName() + ".jpg";
        file = new File(filepath);
        try {
            file.createNewFile();
        } catch (IOException e) {

        }

        return file;
    }

    /**
     * Returns the path unchanged when the original was requested. Otherwise it returns the path
     * that ImageUtils.getScaledImage gives back.
     */
    private String getPath(String path, boolean isOrigin) {
        if (isOrigin) {
            return path;
        } else
            return ImageUtils.getScaledImage(mappContext, path);
    }

    /**
     * Appends each path in order to the shared image list, refreshes the grid and hides the
     * empty-image hint. A null list changes nothing.
     */
    private void showPics(ArrayList<String> paths) {
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                log_i("选择图片：pos：" + i + "图片地址：" + paths.get(i));
                localPathPics.add(paths.get(i));
            }
            productPicAdapter.notifyDataSetChanged();
            addPicWarnTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result by request code. Code 3 is the crop started from editImage, and only
        // RESULT_OK results are handled.
        if (requestCode == PIC_SEL_REQUEST_CODE && resultCode == RESULT_OK) {
            boolean isOrigin = data.getBooleanExtra("sendOrigin", false);
            dealImages(data.<Uri>getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT"), isOrigin);
        } else if (requestCode == TYPE_SEL_REQUEST_CODE && resultCode == RESULT_OK) {
            String type = data.getStringExtra("selectType");
            // The chosen type is appended. The add icon disappears once three or more types are
            // present.
            hasSelectType.add(type);
            if (hasSelectType.size() >= 3) {
                productAddTypeIv.setVisibility(View.INVISIBLE);
            } else {
                productAddTypeIv.setVisibility(View.VISIBLE);
            }
            if (productHasSelectedTypeAdapter != null) {
                productHasSelectedTypeAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == DETAILS_REQUEST_CODE && resultCode == RESULT_OK) {
            // Keeps the edited content for submission and shows its short summary, as getBusiness
            // does.
            content = data.getStringExtra("content");
            productDetailsTv.setText(getArticleTitle(content));

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            //android11
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android 11+ the crop output is reached through CropImgFor11Util.crop_uri. If
                // that is null the result is dropped and nothing is added.
                if (CropImgFor11Util.crop_uri == null) {
                    return;
                }
                File originFile = CropImgFor11Util.getCropFile(ProductPublishActivity.this, CropImgFor11Util.crop_uri);
                tempPath = originFile.getAbsolutePath();
            } else {
                // Older versions read the file at tempPath. If its length is 0, the file is copied
                // into a fresh temp file and that copy's path is used instead.
                File tempFile = new File(tempPath);
                tempFile.setReadable(true);
                long size = tempFile.length();
                if (size == 0) {
                    File file = getCopyTempFile();
                    FileUtils.copyFile(tempFile, file, false);
                    size = file.length();
                    tempPath = file.getAbsolutePath();
                    log_w("send file 611 tempPath=" + tempPath + ",size=" + size);
                }
            }
            // The final cropped file path joins the image list and is later uploaded by
            // sendImagToOss.
            localPathPics.add(tempPath);
            productPicAdapter.notifyDataSetChanged();
            addPicWarnTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a short plain-text preview: it strips img and attach tags, then all spaces and
     * newlines, and keeps at most 30 characters. For example, "<img src=\"a\"/>Hello world"
     * becomes "Helloworld". When nothing is left, the preview comes from NoteAttachmentUtils using
     * the original content.
     */
    private String getArticleTitle(String content) {
        String articleTitle;
        String parseContent = content.replaceAll("<img src.*?/>", "");
        parseContent = parseContent.replaceAll("<attach src.*?</attach>", "");
        parseContent = parseContent.replace(" ", "");
        parseContent = parseContent.replace("\n", "");
        if (isNull(parseContent.trim()))
            articleTitle = NoteAttachmentUtils.getInstance().getContentFirstTypeString(content, "");
        else {
            if (parseContent.length() > 30)
                articleTitle = parseContent.substring(0, 30);
            else
                articleTitle = parseContent;
        }
        return articleTitle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and nulls the shared static list. The next onCreate sees null and makes a new
        // list.
        if (hasSelectType != null) {
            hasSelectType.clear();
            hasSelectType = null;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    /**
     * Returning true consumes the back key, so clickBack alone decides whether to finish or ask
     * first.
     */
    @Override
    protected boolean onKeyBack() {
        clickBack();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void findView() {
        button_title_left = ((ImageButton) findViewById(R.id.button_title_left));
        button_right_publish = ((TextView) findViewById(R.id.button_right_publish));
        button_right_save = ((TextView) findViewById(R.id.button_right_save));
        text_title = ((TextView) findViewById(R.id.text_title));
        title_bottom_line = ((ImageView) findViewById(R.id.title_bottom_line));
        title = ((RelativeLayout) findViewById(R.id.title));
        productPicGv = ((GridView) findViewById(R.id.productPicGv));
        addPicWarnTv = ((TextView) findViewById(R.id.addPicWarnTv));
        productNameEt = ((EditText) findViewById(R.id.productNameEt));
        productTelEt = ((EditText) findViewById(R.id.productTelEt));
        productMoneyEt = ((EditText) findViewById(R.id.productMoneyEt));
        productDetailsTv = ((TextView) findViewById(R.id.productDetailsTv));
        editDetailsRl = ((RelativeLayout) findViewById(R.id.editDetailsRl));
        productAddTypeIv = ((ImageView) findViewById(R.id.productAddTypeIv));
        productTypeRcv = ((RecyclerView) findViewById(R.id.productTypeRcv));
    }

    @Override
    protected void getExras() {
        // fromType falls back to 5 when the caller does not pass it.
        businessId = mIntent.getStringExtra("businessId");
        productId = mIntent.getStringExtra("productId");
        fromType = mIntent.getIntExtra("fromType", 5);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_right_publish.setOnClickListener(this);
        button_right_save.setOnClickListener(this);
        editDetailsRl.setOnClickListener(this);
        productAddTypeIv.setOnClickListener(this);
    }

    /**
     * Request codes for the picker, the type chooser and the details editor. The crop step uses
     * the literal 3.
     */
    static final int PIC_SEL_REQUEST_CODE = 110;
    static final int TYPE_SEL_REQUEST_CODE = 111;
    static final int DETAILS_REQUEST_CODE = 112;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                clickBack();
                break;
            case R.id.button_right_publish:
                // The status argument is "1" for publish and "5" for save as draft, as the comment
                // in pulishProduct notes.
                productPulish("1");
                break;
            case R.id.editDetailsRl:
                // The details editor gets the current content and sends the edited version back
                // under DETAILS_REQUEST_CODE.
                Intent intent = new Intent(mContext, BusinessProductPublishDetailsActivity.class);
                intent.putExtra("content", content);
                startActivityForResult(intent, DETAILS_REQUEST_CODE);
                break;
            case R.id.productAddTypeIv:
                Intent intent2 = new Intent(mContext, ProductSelectTypeActivity.class);

                startActivityForResult(intent2, TYPE_SEL_REQUEST_CODE);
                break;
            case R.id.button_right_save:
                productPulish("5");
                break;
        }
    }

    /**
     * Decides whether leaving would lose input. In edit mode the current fields are compared with
     * the loaded productDetails. Otherwise any non-empty field, content, image or type counts as
     * unsaved input. Changes show the warning dialog, and no changes finish the screen.
     */
    private void clickBack() {
        productTitle = productNameEt.getText().toString().trim();
        productTel = productTelEt.getText().toString().trim();
        productMoney = productMoneyEt.getText().toString().trim();

        // In edit mode the content text is not part of the comparison, so only title, phone,
        // price, images and types count.
        if (!TextUtils.isEmpty(productId) && productDetails != null) {
            String image = productDetails.getImg();
            boolean imageFlag = judgeIsChange(localPathPics, image, true);
            boolean typeFlag = judgeIsChange(hasSelectType, productDetails.getServiceThree(), false);
            if (!productDetails.getTitle().equals(productTitle) ||
                    !productDetails.getMobile().equals(productTel) ||
                    !productDetails.getPrice().equals(productMoney) ||
                    imageFlag || typeFlag) {
                showWarnDialog();
            } else {
                finish();
            }
        } else if (!TextUtils.isEmpty(productTitle) || !TextUtils.isEmpty(productTel) ||
                !TextUtils.isEmpty(productMoney) || !TextUtils.isEmpty(content) ||
                localPathPics.size() > 0 || hasSelectType.size() > 0) {
            showWarnDialog();
        } else {
            finish();
        }


    }

    private boolean judgeIsChange(ArrayList<String> localPics, String images, boolean isImage) {
        if (TextUtils.isEmpty(images)) {
            if (localPics.size() != 0) {
                return true;
            }
        } else {
            String[] imgList = images.split(",");
            if (localPics.size() == imgList.length) {
                for (int i = 0; i < localPics.size(); i++) {
                    if (isImage) {
                        if (imgList[i].startsWith("http")) {
                            if (!localPics.get(i).equals(imgList[i])) {
                                return true;
                            }
                        } else {
                            if (!localPics.get(i).equals("https://oss.example/" + imgList[i])) {
                                return true;
                            }
                        }
                    } else {
                        if (!localPics.get(i).equals(imgList[i])) {
                            return true;
                        }
                    }

                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the unsaved-changes dialog. Confirm finishes the activity, while close leaves the
     * form as it is.
     */
    private void showWarnDialog() {
        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(ProductPublishActivity.this, " ");
        cloudDiskWarnDialog.setContent("信息尚未保存，确认要退出吗？");
        cloudDiskWarnDialog.setConfirmText("确认");
        cloudDiskWarnDialog.setCancelText("取消");
        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                finish();
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * Reads the three fields, then checks in order that the title is present and 5 to 50
     * characters long, that a phone number is present and that at least one type is chosen. A
     * title of "abcd" (4 characters) stops with the length toast. Price and images may be empty.
     */
    private void productPulish(String type) {
        productTitle = productNameEt.getText().toString().trim();
        productTel = productTelEt.getText().toString().trim();
        productMoney = productMoneyEt.getText().toString().trim();
        if (TextUtils.isEmpty(productTitle)) {
            ToastUtil.showToast(mContext, "请填写标题");
            return;
        } else if (productTitle.length() < 5 || productTitle.length() > 50) {
            ToastUtil.showToast(mContext, "请填写5-50字标题");
            return;
        } else if (TextUtils.isEmpty(productTel)) {
            ToastUtil.showToast(mContext, "请填写咨询电话");
            return;
        } else if (hasSelectType.size() <= 0) {
            ToastUtil.showToast(mContext, "请选择服务类型");
            return;
        }
        // Without images the request goes straight out. Otherwise it is sent only after the upload
        // chain finishes.
        if (localPathPics.size() > 0) {
            sendImagToOss(localPathPics, type);
        } else {
            pulishProduct(type);
        }
    }

    /**
     * Handles the head of pics, removes it and recurses, so one image is uploaded at a time and
     * the request is sent once the list is empty. Because the caller passes localPathPics, that
     * list is empty after a full run.
     */
    private void sendImagToOss(ArrayList<String> pics, String type) {
        if (pics.size() > 0) {
            String img = pics.get(0);
            // Entries that already name a remote image (http or note prefix) are recorded without
            // uploading.
            if (img.startsWith("http") || img.startsWith("note")) {
                hasUploadPathPics.add(img);
                pics.remove(0);
                sendImagToOss(localPathPics, type);
            } else {
                sendFileToOss(pre, img, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The OSS object key, not a full URL, is what gets stored. getBusiness
                        // later turns such keys back into URLs.
                        String key = request.getObjectKey();
                        hasUploadPathPics.add(key);
                        pics.remove(0);
                        sendImagToOss(pics, type);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // On upload failure only the dialog is dismissed. The chain stops, no
                        // request is sent, and images already handled have been removed from the
                        // list.
                        cancelProgressDialog();
                    }
                });
            }
        } else {
            pulishProduct(type);
        }

    }

    /**
     * Calls the add endpoint when there is no productId, and otherwise the update endpoint with id
     * set. Uploaded image keys and selected types are sent as comma-joined strings. On success it
     * toasts, posts refresh events and finishes.
     */
    private void pulishProduct(final String type) {
        String requestUrl;
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(productId)) {
            requestUrl = "https://api.example/app/service/add";
        } else {
            hashMap.put("id", productId);
            requestUrl = "https://api.example/app/service/update";
        }
        hashMap.put("user_id", getCurrentUser().getId());//当然登录用户id
        hashMap.put("company_id", businessId);//企业id
        hashMap.put("status", type);//1发布 5草稿箱
        hashMap.put("title", productTitle);//标题
        hashMap.put("mobile", productTel);//电话号码
        hashMap.put("content", content);//内容
        hashMap.put("price", productMoney);//价格
        // For example, ["product/a.jpg","product/b.jpg"] becomes "product/a.jpg,product/b.jpg",
        // and an empty list gives "".
        StringBuffer imgBuff = new StringBuffer();
        for (int i = 0; i < hasUploadPathPics.size(); i++) {
            if (i == 0) {
                imgBuff.append(hasUploadPathPics.get(i));
            } else {
                imgBuff.append("," + hasUploadPathPics.get(i));
            }
        }
        hashMap.put("img", imgBuff.toString());
        StringBuffer typeBuff = new StringBuffer();
        for (int i = 0; i < hasSelectType.size(); i++) {
            if (i == 0) {
                typeBuff.append(hasSelectType.get(i));
            } else {
                typeBuff.append("," + hasSelectType.get(i));
            }
        }

        hashMap.put("service_three", typeBuff.toString());

        getDataFromServer(requestUrl, hashMap, new HttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new NewResult(obj, NewResult.class);
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse output) {
                // Publishing always posts event "2". Editing an existing product also posts "1"
                // when fromType is 3, or "3" when it is 5. Saving a draft always posts "3", plus
                // "1" when editing with fromType 3.
                if ("1".equals(type)) {
                    ToastUtil.showToast(mContext, "发布成功");
                    EventBus.getDefault().post(new EventBusProductOpe("2"));
                    if (!TextUtils.isEmpty(productId)) {
                        if (fromType == 3) {
                            EventBus.getDefault().post(new EventBusProductOpe("1"));
                        } else if (fromType == 5) {
                            EventBus.getDefault().post(new EventBusProductOpe("3"));
                        }
                    }
                } else if ("5".equals(type)) {
                    ToastUtil.showToast(mContext, "保存成功");
                    EventBus.getDefault().post(new EventBusProductOpe("3"));

                    if (!TextUtils.isEmpty(productId)) {
                        if (fromType == 3) {
                            EventBus.getDefault().post(new EventBusProductOpe("1"));
                        }
                    }
                }
                // The screen closes 500 ms after success, on the publish button's message queue,
                // and not straight away.
                button_right_publish.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);


            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse output) {
                // A server failure only shows a toast that depends on the status. The form stays
                // open with its values.
                if ("1".equals(type)) {
                    ToastUtil.showToast(mContext, "发布失败");
                } else if ("5".equals(type)) {
                    ToastUtil.showToast(mContext, "保存失败");
                }

            }

            @Override
            public void onAfter() {

            }
        });
    }
}
