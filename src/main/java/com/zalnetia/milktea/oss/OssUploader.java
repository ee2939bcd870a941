/*
 * Uploads a local file to an OSS bucket asynchronously. The constructor builds one OSS client per
 * instance. The client gets temporary credentials from a credentials server and uses 15-second
 * connect and socket timeouts, at most five concurrent requests and two retries after a failure.
 * upload checks its inputs, builds a put request with CRC-64 checking and hands it to that client
 * together with the caller's progress and completion callbacks.
 */
package com.zalnetia.milktea.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;

public class OssUploader {
    private static String resumableObjectName = "resumableObject";   // 断点上传类型的Object。

    private String bucketName;     // 上传到用户空间的哪一个目标bucket

    public OSS ossClient;

    private String callbackUrl;

    public OssUploader(Context context) {
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://app-server.example/webservice/oss/sts");


        // 配置类如果不设置，会有默认配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        //初始化OSS实例
        ossClient = new OSSClient(context, "oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf);

        callbackUrl = null;
        // 目标 bucket名字
        bucketName = "example-bucket";
    }

    /**
     * 上传到阿里云OSS
     *
     * @param fileObjectName 目标上传Object
     * @param fileURI        上传Object路径
     * @param progress       上传进度回调
     * @param compUpload     上传完毕回调
     */
    public void upload(String fileObjectName, String fileURI, final String callbackBody, OSSProgressCallback<PutObjectRequest> progress, OSSCompletedCallback<PutObjectRequest, PutObjectResult> compUpload) {
        // An empty object name or a missing local file makes upload log a warning and return, so
        // neither the progress nor the completion callback runs in those cases.
        if (fileObjectName.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File file = new File(fileURI);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", fileURI);
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, fileObjectName, fileURI);
        // With CRC-64 on, the SDK compares a checksum of the data it sent with the one the server
        // reports.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (callbackUrl != null) {
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", callbackUrl);
                    put("callbackBody", callbackBody);
                }
            });
        }
// 异步上传时可以设置进度回调
        put.setProgressCallback(progress);

        // The call returns at once; progress and the final result arrive later through the given
        // callbacks, not on the caller's stack.
        ossClient.asyncPutObject(put, compUpload);
    }
}
