package com.zalnetia.milktea.ui.activity.milktea;

import a.a.b.b_2;
import a.a.d_2;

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

import com.a.a.a.e_2;
import com.a.a.a.k;
import com.a.a.a.l;
import com.a.a.a.m;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.c.a.i.c_2;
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
import com.zalnetia.milktea.util.user.UserSession;
import com.zalnetia.milktea.v2.R;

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

    private ProgressDialog progressDialog;

    private OssUploader uploader;

    private List<Material> materials;


    private void publish(String pic1) {
        if (materials == null) return;
        if (!UserSession.isLoggedIn()) {
            m.a("请先登录");
            return;
        }
        User user = UserSession.getUser();
        c_2 materialsParams = new c_2();
        for (int i = 0; i < materials.size(); i++) {
            Material material = materials.get(i);
            materialsParams.put("milkTea.materials[" + i + "].name",
                    material.getName());
        }
        ((d_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) ((com.c.a.j.c_2) com.c.a.a_2.b("http://api.example/webservice/milkTea/add")
                .params("user.id", user.getId()))
                .params("user.token.content", user.getToken().getContent()))
                .params("milkTea.name", etName.getText().toString()))
                .params("milkTea.method", etMethod.getText().toString()))
                .params("milkTea.attention", etAttention.getText().toString()))
                .params("milkTea.photo1", pic1))
                .params(materialsParams))
                .converter(new GsonConverter<LzyResponse<MilkTea>>(new com.google.gson.c.a_2<LzyResponse<MilkTea>>() {
                }.b())))
                .adapt(new com.c.b.a.b_2()))
                .b(a.a.g.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(new ResultObserver<LzyResponse<MilkTea>>() {
                    @Override
                    public void onSubscribe(b_2 d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LzyResponse<MilkTea> response) {
                        dismissProgress();
                        super.onNext(response);
                        if (response.code == ResultCode.SUCCESS.code()) {
                            m.a("发布成功");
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

    private void uploadPhoto(String name, String localPath) {
        File file = e_2.a(localPath);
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
                m.a("效果图上传失败，请检查网络是否正常");
                if (clientException != null) Log.e(TAG, "", clientException);
                if (serviceException != null) Log.e(TAG, "", serviceException);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                publish(request.getObjectKey());
            }
        });
    }

    private void addMaterialRow() {
        final View materialView = View.inflate(this, R.layout.item_material, null);
        materialView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMaterials.removeView(materialView);
                if (llMaterials.getChildCount() == 0) addMaterialRow();
            }
        });
        materialView.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyMsg = "复制失败";
                EditText etName = materialView.findViewById(R.id.et_name);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clipData = ClipData.newPlainText(null, etName.getText().toString());
                    clipboard.setPrimaryClip(clipData);
                    copyMsg = "已复制到粘帖板";
                }
                m.a(copyMsg);
            }
        });
        llMaterials.addView(materialView);
    }


    @OnClick({R.id.btn_add_material, R.id.et_photo_1, R.id.iv_photo_1, R.id.btn_del})
    public void onClick(View view) {
        if (ClickFilter.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.btn_add_material:
                addMaterialRow();
                break;
            case R.id.et_photo_1:
            case R.id.iv_photo_1:
                com.yanzhenjie.album.b_2.a(this)
                        .a()
                        .b(4)
                        .a(100)
                        .a(true)
                        .a(com.yanzhenjie.album.a.c.a_2.a(this)
                                .a(getResources().getColor(R.color.primary_dark))
                                .b(getResources().getColor(R.color.primary_dark))
                                .a())
                        .a(new com.yanzhenjie.album.a_2<ArrayList<com.yanzhenjie.album.d_2>>() {
                            @Override
                            public void a(int requestCode, ArrayList<com.yanzhenjie.album.d_2> result) {
                                // crop the picked image; the result comes back with request code 200
                                com.yanzhenjie.durban.b_2.a(AddActivity.this)
                                        .a(getResources().getColor(R.color.primary_dark))
                                        .b(getResources().getColor(R.color.primary_dark))
                                        .a(new String[]{result.get(0).a()})
                                        .a(CachePaths.CROP_DIR)
                                        .a(600, 600)
                                        .a(1.0F, 1.0F)
                                        .c(0)
                                        .a(com.yanzhenjie.durban.a_2.a()
                                                .a(false)
                                                .a())
                                        .d(200)
                                        .b();
                            }
                        })
                        .b(new com.yanzhenjie.album.a_2<String>() {
                            @Override
                            public void a(int requestCode, String result) {
                            }
                        })
                        .a();
                break;
            case R.id.btn_del:
                ivPhoto1.setTag(R.id.tag_photo_path, null);
                ivPhoto1.setImageBitmap(null);
                ivPhoto1.setVisibility(View.GONE);
                btnDel.setVisibility(View.GONE);
                break;
        }
    }

    private void validateAndConfirm() {
        if (!UserSession.isLoggedIn()) {
            m.a("请先登录");
            return;
        }
        if (k.a(etName.getText().toString())) {
            EditTextShaker.shake(etName);
            return;
        }
        materials = new ArrayList<>();
        for (int i = 0; i < llMaterials.getChildCount(); i++) {
            View child = llMaterials.getChildAt(i);
            EditText etName = child.findViewById(R.id.et_name);
            String name = etName.getText().toString();
            if (!k.a(name)) {
                Material material = new Material();
                material.setName(name);
                materials.add(material);
            } else if (k.a(name)) {
                EditTextShaker.shake(etName);
                return;
            }

        }
        if (k.a(etMethod.getText().toString())) {
            EditTextShaker.shake(etMethod);
            return;
        }
        final String photoPath = (String) ivPhoto1.getTag(R.id.tag_photo_path);
        if (k.a(photoPath)) {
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
                                l.a() + "_" + file.getName(), file.getPath());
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
        addMaterialRow();
        addMaterialRow();
        addMaterialRow();
        uploader = new OssUploader(this);
    }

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
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the crop started after picking a photo
            case 200:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> resultList = com.yanzhenjie.durban.b_2.a(data);
                    com.hss01248.image.a_2.a(this).b(resultList.get(0)).a(ivPhoto1);
                    ivPhoto1.setTag(R.id.tag_photo_path, resultList.get(0));
                    ivPhoto1.setVisibility(View.VISIBLE);
                    btnDel.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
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
