/*
 * Form for publishing a new milk tea recipe: name, one row per material, method, optional
 * attention text and one cropped photo. The toolbar's done item runs validateAndConfirm, which
 * checks the fields in order, collects the material names into the materials field and, after a
 * confirm dialog, calls uploadPhoto. When the OSS upload completes, publish posts the form with
 * the uploaded object key, and the activity finishes on a success code. The photo path moves from
 * the crop result in onActivityResult to a tag on ivPhoto1, which validation reads back.
 */
package com.zalnetia.milktea.ui.activity.milktea;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.zalnetia.milktea.model.Material;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.rx.CachePaths;
import com.zalnetia.milktea.rx.ResultObserver;
import com.zalnetia.milktea.ui.activity.base.BaseActivity;
import com.zalnetia.milktea.ui.fragment.base.BaseViewPagerFragment;
import com.zalnetia.milktea.ui.view.EditTextShaker;
import com.zalnetia.milktea.util.click.ClickFilter;
import com.zalnetia.milktea.util.net.converter.GsonConverter;
import com.zalnetia.milktea.net.response.LzyResponse;
import com.zalnetia.milktea.oss.OssUploader;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.v2.R;
import com.google.gson.reflect.TypeToken;
import com.hss01248.image.ImageLoader;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Durban;
import com.yanzhenjie.durban.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddActivity extends BaseActivity
        implements Toolbar.OnMenuItemClickListener, BaseViewPagerFragment.FragmentCallback {
    private static final String TAG = AddActivity.class.getSimpleName();

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.ll_materials)
    LinearLayout llMaterials;
    @BindView(R.id.btn_add_material)
    Button btnAddMaterial;
    @BindView(R.id.et_method)
    EditText etMethod;
    @BindView(R.id.et_attention)
    EditText etAttention;
    @BindView(R.id.et_photo_1)
    EditText etPhoto1;
    @BindView(R.id.iv_photo_1)
    ImageView ivPhoto1;
    @BindView(R.id.btn_del)
    Button btnDel;

    /**
     * Created on first showProgress and reused for both the upload and the publish request.
     */
    private ProgressDialog progressDialog;

    private OssUploader uploader;

    /**
     * Built by validateAndConfirm and read by publish; null until validation has run.
     */
    private List<Material> materials;


    /**
     * Returns silently if validation never filled materials, and rechecks the login because the
     * upload may outlast the session.
     */
    private void publish(String photo1Key) {
        if (materials == null) return;
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        User user = UserSession.getUser();
        HttpParams materialsParams = new HttpParams();
        // Each material becomes an indexed form field; for materials milk and tea this puts
        // "milkTea.materials[0].name" = milk and "milkTea.materials[1].name" = tea.
        for (int i = 0; i < materials.size(); i++) {
            Material material = materials.get(i);
            materialsParams.put("milkTea.materials[" + i + "].name",
                    material.getName());
        }
        OkGo.<LzyResponse<MilkTea>>post("https://api.example/webservice/milkTea/add")
                .params("user.id", user.getId())
                .params("user.token.content", user.getToken().getContent())
                .params("milkTea.name", etName.getText().toString())
                .params("milkTea.method", etMethod.getText().toString())
                .params("milkTea.attention", etAttention.getText().toString())
                .params("milkTea.photo1", photo1Key)
                .params(materialsParams)
                .converter(new GsonConverter<LzyResponse<MilkTea>>(new TypeToken<LzyResponse<MilkTea>>() {
                }.getType()))
                .adapt(new ObservableBody<LzyResponse<MilkTea>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<LzyResponse<MilkTea>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handing the subscription to the base class lets onDestroy cancel a
                        // request that is still running.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LzyResponse<MilkTea> response) {
                        // The dialog is closed before the response is checked, so it goes away
                        // whatever code comes back; only a success code finishes the activity.
                        dismissProgress();
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            ToastUtils.showShort("发布成功");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissProgress();
                    }
                });

    }

    /**
     * Shows a determinate dialog sized to the file length, then refreshes it with the byte counts
     * the uploader reports. Failure ends the flow with a toast and logs whichever exception is
     * present; success passes the object key to publish.
     */
    private void uploadPhoto(String name, String localPath) {
        File file = FileUtils.getFileByPath(localPath);
        long contentLength = file.length();
        showProgress("正在上传效果图", (int) contentLength, 0);
        uploader.upload(name, localPath, null, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                showProgress("正在上传效果图", (int) totalSize, (int) currentSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                dismissProgress();
                ToastUtils.showShort("效果图上传失败，请检查网络是否正常");
                if (clientException != null) Log.e(TAG, "", clientException);
                if (serviceException != null) Log.e(TAG, "", serviceException);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The request's object key, not the local path, is what the server stores as
                // photo1.
                publish(request.getObjectKey());
            }
        });
    }

    /**
     * Each row carries its own remove and copy buttons, bound to that row's view through the final
     * local.
     */
    private void addMaterialRow() {
        final View materialView = View.inflate(this, R.layout.item_material, null);
        materialView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMaterials.removeView(materialView);
                // Removing the last row adds an empty one, so the list always has at least one
                // material row.
                if (llMaterials.getChildCount() == 0) addMaterialRow();
            }
        });
        materialView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyMsg = "复制失败";
                // This local reads the row's own name field, not the recipe name field of the same
                // name.
                EditText etName = materialView.findViewById(R.id.et_name);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clipData = ClipData.newPlainText(null, etName.getText().toString());
                    clipboard.setPrimaryClip(clipData);
                    copyMsg = "已复制到粘帖板";
                }
                ToastUtils.showShort(copyMsg);
            }
        });
        llMaterials.addView(materialView);
    }


    @OnClick({R.id.btn_add_material, R.id.et_photo_1, R.id.iv_photo_1, R.id.btn_del})
    public void onClick(View view) {
        // Returns early when ClickFilter reports a repeated fast click for this view id.
        if (ClickFilter.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.btn_add_material:
                addMaterialRow();
                break;
            case R.id.et_photo_1:
            case R.id.iv_photo_1:
                // Picks a single image, with the camera allowed, then crops it to a 1:1 JPEG of at
                // most 600 by 600 in CachePaths.milkTeaDir.
                Album.image(this)
                        .singleChoice()
                        .columnCount(4)
                        .camera(true)
                        .widget(Widget.newDarkBuilder(this)
                                .statusBarColor(getResources().getColor(R.color.primary_dark))
                                .toolBarColor(getResources().getColor(R.color.primary_dark))
                                .build())
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(ArrayList<AlbumFile> result) {
                                // crop the picked image; the result comes back with request code 200
                                Durban.with(AddActivity.this)
                                        .statusBarColor(getResources().getColor(R.color.primary_dark))
                                        .toolBarColor(getResources().getColor(R.color.primary_dark))
                                        .inputImagePaths(new String[]{result.get(0).getPath()})
                                        .outputDirectory(CachePaths.milkTeaDir)
                                        .maxWidthHeight(600, 600)
                                        .aspectRatio(1.0F, 1.0F)
                                        .compressFormat(Durban.COMPRESS_JPEG)
                                        .controller(Controller.newBuilder()
                                                .enable(false)
                                                .build())
                                        .requestCode(200)
                                        .start();
                            }
                        })
                        .onCancel(new Action<String>() {
                            // Cancelling the picker leaves the current photo untouched.
                            @Override
                            public void onAction(String result) {
                            }
                        })
                        .start();
                break;
            case R.id.btn_del:
                // Clearing the tag is what makes validation reject the form until a new photo is
                // chosen.
                ivPhoto1.setTag(R.id.tag_photo_path, null);
                ivPhoto1.setImageBitmap(null);
                ivPhoto1.setVisibility(View.GONE);
                btnDel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks stop at the first failure, shaking that field: name, then each material row in order,
     * then method, then photo. The attention field is never checked, so it may be empty.
     */
    private void validateAndConfirm() {
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showShort("请先登录");
            return;
        }
        if (StringUtils.isEmpty(etName.getText().toString())) {
            EditTextShaker.shake(etName);
            return;
        }
        // Rebuilt on every attempt; if a later check fails, it keeps the partial list until the
        // next attempt.
        materials = new ArrayList<>();
        for (int i = 0; i < llMaterials.getChildCount(); i++) {
            View child = llMaterials.getChildAt(i);
            EditText etName = child.findViewById(R.id.et_name);
            String name = etName.getText().toString();
            if (!StringUtils.isEmpty(name)) {
                Material material = new Material();
                material.setName(name);
                materials.add(material);
            } else {
                EditTextShaker.shake(etName);
                return;
            }

        }
        if (StringUtils.isEmpty(etMethod.getText().toString())) {
            EditTextShaker.shake(etMethod);
            return;
        }
        // The path comes from the image view's tag, set after cropping, but the shake goes to
        // etPhoto1, the field the user taps.
        final String photoPath = (String) ivPhoto1.getTag(R.id.tag_photo_path);
        if (StringUtils.isEmpty(photoPath)) {
            EditTextShaker.shake(etPhoto1);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("发布后将无法修改，请确认")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(photoPath);
                        uploadPhoto("milktea/" + UserSession.getUserId() + "_" +
                                TimeUtils.getNowMills() + "_" + file.getName(), file.getPath());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milktea_add);
        ButterKnife.bind(this);
        Toolbar toolbar = setupToolbar("发布新配方");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_add);
        toolbar.setOnMenuItemClickListener(this);
        // Starts the form with three empty material rows.
        addMaterialRow();
        addMaterialRow();
        addMaterialRow();
        uploader = new OssUploader(this);
    }

    /**
     * Posts to the main looper so it can be called from the upload callbacks as well as from the
     * UI thread; the dialog cannot be cancelled, so it stays until dismissProgress.
     */
    void showProgress(final String message, final int max, final int progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AddActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                progressDialog.setMax(max);
                progressDialog.setProgress(progress);
                progressDialog.show();
            }
        });
    }

    /**
     * Also posted to the main looper, so it runs after any showProgress already queued.
     */
    void dismissProgress() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            validateAndConfirm();
        }
        // Returning false reports the item as unhandled, including the done item.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the crop started after picking a photo
            case 200:
                // A cancelled crop changes nothing, so any earlier photo stays.
                if (resultCode == RESULT_OK) {
                    // The first path in the crop result is the cropped file, and it becomes the
                    // path that validation and upload read.
                    ArrayList<String> resultList = Durban.parseResult(data);
                    ImageLoader.with(this).file(resultList.get(0)).into(ivPhoto1);
                    ivPhoto1.setTag(R.id.tag_photo_path, resultList.get(0));
                    ivPhoto1.setVisibility(View.VISIBLE);
                    btnDel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar's navigation arrow both end here; the activity finishes only when
        // the user confirms.
        new AlertDialog.Builder(this)
                .setMessage("退出此次编辑？")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
