/*
 * Client for a remote face service that creates and deletes an organisation, stores, detects and
 * deletes faces, and trains and polls training. Each operation POSTs form parameters to a path
 * under baseUrl. The constructor checks the app id through the native ReemanAiJni layer. Only when
 * that check succeeds does it read appid and company and create the shared AsyncHttpClient, and
 * every request method returns silently if it failed. Replies arrive asynchronously on
 * IReemanFaceCallback: a type constant with the JSON body on success, or an HTTP status or -1 with
 * a message on failure. Image calls first turn a 640x480 YUV frame into Base64 JPEG text.
 */
package com.lansalix.processor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lansalix.abstracts.IReemanFaceCallback;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;

public class ReemanFaceApi {

    private final String TAG = "ReemanFaceApi";

    /**
     * Set only when the permission check passes, and used only by detectFace to tag its request.
     */
    private Context mContext;

    /**
     * Returned unchanged by getVersion; it is not sent with any request.
     */
    private String version = "20170927";

    // appid 权限验证, jni 验证
    private boolean hasPermission = false;

    /**
     * Shared by all request methods and created only in the permitted branch of the constructor.
     * It stays null otherwise, which is why every method checks hasPermission before touching it.
     */
    private AsyncHttpClient client;

    // 人脸网络请求访问Base url

    private String baseUrl = "http://face-api.example:7777";

    // 人脸接口回调类型标识
    public static int FaceDetect = 10001;

    /**
     * FaceDetect through CompanyDelete run from 10001 to 10007, one per request method. The value
     * is passed as faceApiType to onSuccess, so a single callback shared across calls can tell
     * which reply arrived.
     */
    public static int FaceAdd = 10002;

    public static int FaceDelete = 10003;

    public static int FaceTrain = 10004;

    public static int Facetrainflag = 10005;

    public static int CompanyCreate = 10006;

    public static int CompanyDelete = 10007;

    /**
     * Frame size assumed for every image passed to addFace and detectFace. Bytes2String builds its
     * YuvImage and crop rectangle from these values, not from the data length.
     */
    private int width = 640, height = 480;

    // 机构appid
    private String appid = "";
    // 机构名称
    private String company = "";

    /**
     * The permission result is fixed for the life of the object, so a failed check makes every
     * later call a silent no-op with no callback.
     */
    public ReemanFaceApi(Context context, String appId){
        // AppId and Company are read from the native layer only after checkPermission returns true
        // for the given appId.
        if (ReemanAiJni.checkPermission(appId)  == true){
            hasPermission = true;
            Log.v(TAG, "have permission,check success");
            mContext = context;
            appid = ReemanAiJni.AppId();
            company = ReemanAiJni.Company();
            if (client == null){
                client = new AsyncHttpClient();
            }
        }else{
            hasPermission = false;
            Log.v(TAG, "no permission, check appid");
        }
    }

    /**
     * 返回人脸API版本号
     * @return
     */
    public String getVersion(){
        return  version;
    }

    /**
     * 新建机构
     * @param callback
     */
    public void createCompany(final IReemanFaceCallback callback){
        // Returns without calling the callback, so a caller waiting on it gets no reply when
        // permission is missing.
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return;
        }
        String url = baseUrl + "/create_appid";
        // Sends both company and appid, both taken from the native layer rather than from the
        // caller.
        RequestParams params = new RequestParams();
        try {
            params.put("company", company);
            params.put("appid", appid);
            // post returns at once, and the handler methods run later with the reply.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only 200 counts as success. Another 2xx status, such as 201, reaches this
                    // handler but is reported through onFail with that status.
                    if (statusCode == 200){
                        String json = new String(responseBody);
                        if (callback != null){
                            callback.onSuccess(CompanyCreate, json);
                        }
                    }else{
                        if (callback != null){
                            callback.onFail(statusCode, "createCompany http request error and statusCode :" + statusCode);
                        }
                    }
                }

                // Covers non-2xx replies and transport errors. The message uses only
                // error.getMessage(), not the response body.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        callback.onFail(statusCode, "createCompany onFailure http request error msg:" + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "createCompany Exception : " + e.toString());
            }
        }
    }

    /**
     * 删除机构
     * @param callback
     */
    public void deleteCompany(final IReemanFaceCallback callback){
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return;
        }
        // Only the appid is sent here; company is not needed to delete.
        String url = baseUrl + "/delete_appid";
        RequestParams params = new RequestParams();
        try{
            // The appid comes from the native layer, so this deletes the organisation bound to
            // this device's app id.
            params.put("appid", appid);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200){
                        String json = new String(responseBody);
                        if (callback != null){
                            callback.onSuccess(CompanyDelete, json);
                        }
                    }else{
                        if (callback != null){
                            callback.onFail(statusCode, "deleteCompany http request error and statusCode :" + statusCode);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        callback.onFail(statusCode, "deleteCompany onFailure http request error msg:" + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "deleteCompany Exception : " + e.toString());
            }
        }
    }

    /**
     * 新增人脸
     * @param data   图片buffer字节数组
     * @param username  注册的用户名
     * @param callback  反馈回调
     */
    public void addFace(byte[] data,final  String username, final IReemanFaceCallback callback, int format){
        // The URL is built before the permission guard, but nothing is sent unless the guard
        // passes.
        String url = baseUrl + "/storeface";
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return;
        }
        // Encoding runs outside the try block, so an exception from YuvImage or compressToJpeg
        // goes to the caller rather than to onFail.
        String imgStr = Bytes2String(data, format);
        RequestParams params = new RequestParams();
        try{
            params.put("img", imgStr);
            params.put("appid", appid);
            // The face is stored under this username together with appid and company; deleteFace
            // later removes it by the same username.
            params.put("username", username);
            params.put("company", company);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded before the status check, so a non-200 2xx reply passes
                    // the server's own body to onFail as the message.
                    String json = new String(responseBody);
                    if (statusCode == 200){
                        Log.d(TAG, "addFace json : " + json);
                        if (callback != null){
                            callback.onSuccess(FaceAdd, json);
                        }
                    }else{
                        if (callback != null){
                            Log.d(TAG, "addFace http request error msg: " + json);
                            callback.onFail(statusCode, json);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        Log.d(TAG, "addFace onFailure http request error msg: " + error.getMessage());
                        // Unlike the other methods, the failure message here is the bare error
                        // text with no operation prefix.
                        callback.onFail(statusCode, error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                Log.d(TAG, "addFace exception " +e.toString() );
                callback.onFail(-1, "exception: " + e.toString());
            }
        }
    }

    /**
     * 检测人脸信息
     * @param data   图片buffer
     * @param callback   回调
     */
    public void detectFace(byte[] data, final IReemanFaceCallback callback, int format){
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return ;
        }
        String url = baseUrl+"/detect";
        // Same encoding step as addFace, so the frame must also match the fixed 640x480 size and
        // the given format.
        String imgStr = Bytes2String(data, format);
        RequestParams params = new RequestParams();
        try{
            params.put("img", imgStr);
            params.put("appid", appid);
            // This is the only request that passes mContext; the library uses it to group requests
            // so they can be cancelled by context.
            client.post(mContext, url , params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // As in addFace, a non-200 2xx body is forwarded inside the onFail message.
                    String json = new String(responseBody);
                    if (statusCode == 200){
                        Log.d(TAG, "detectFace :" + json);
                        if (callback != null){
                            callback.onSuccess(FaceDetect, json);
                        }
                    }else{
                        if (callback != null){
                            Log.d(TAG, "detectFace http request error:" + json);
                            callback.onFail(statusCode, "detectFace  http request error : " + json);
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        Log.d(TAG, "detectFace http request error statuscode: " + statusCode);
                        callback.onFail(statusCode, "detectFace onFailure http request error: " + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "detectFace exception: " + e.toString());
            }
        }
    }

    /**
     * 删除指定用户的人脸信息
     * @param username
     * @param callback
     */
    public void deleteFace(final String username, final IReemanFaceCallback callback){
        // As elsewhere, a missing permission returns without any callback.
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return ;
        }

        String url = baseUrl+"/delete";
        RequestParams params = new RequestParams();
        try{
            // An empty or whitespace-only username returns without any callback. A null username
            // throws NullPointerException here, which the catch reports as onFail(-1, ...).
            if (TextUtils.isEmpty(username.trim())){
                Log.v(TAG, "no username,please check username");
                return;
            }
            params.put("appid", appid);
            // Removes the faces stored under this username for this appid, as registered by
            // addFace.
            params.put("username", username);
            client.post(url,  params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200){
                        String json = new String(responseBody);
                        if (callback != null){
                            callback.onSuccess(FaceDelete, json);
                        }
                    }else{
                        if (callback != null){
                            callback.onFail(statusCode, "deleteFace http request error and statusCode :" + statusCode);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        callback.onFail(statusCode, "deleteFace onFailure http request error msg:" + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "deleteFace Exception : " + e.toString());
            }
        }
    }

    /**
     * 训练人脸
     * @param callback
     */
    public void trainFace(final IReemanFaceCallback callback){
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return ;
        }

        // Sends only the appid; the server works on the faces already stored for it.
        String url = baseUrl+"/train";
        RequestParams params = new RequestParams();
        try{
            params.put("appid", appid);
            client.post(url,  params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A 200 reply is handed over as raw JSON with type FaceTrain, and its content
                    // is not inspected here.
                    if (statusCode == 200){
                        String json = new String(responseBody);
                        if (callback != null){
                            callback.onSuccess(FaceTrain, json);
                        }
                    }else{
                        if (callback != null){
                            callback.onFail(statusCode, "trainFace http request error and statusCode : " + statusCode);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        callback.onFail(statusCode, "trainFace onFailure http request error msg:" + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "trainFace Exception : " + e.toString());
            }
        }
    }


    /**
     * 检查人脸训练标识
     * @param callback
     */
    public void checkTrainFace(final IReemanFaceCallback callback){
        if (hasPermission == false){
            Log.v(TAG, "no permission, check appid");
            return ;
        }

        // Same request shape as trainFace, posted to /train_flag and reported with type
        // Facetrainflag.
        String url = baseUrl+"/train_flag";
        RequestParams params = new RequestParams();
        try{
            params.put("appid", appid);
            client.post(url,  params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only status 200 yields onSuccess; the JSON carrying the flag is passed
                    // through without being parsed.
                    if (statusCode == 200){
                        String json = new String(responseBody);
                        if (callback != null){
                            callback.onSuccess(Facetrainflag, json);
                        }
                    }else{
                        if (callback != null){
                            callback.onFail(statusCode, "trainFlagFace http request error and statusCode : " + statusCode);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (callback != null){
                        callback.onFail(statusCode, "trainFlagFace onFailure http request error msg:" + error.getMessage());
                    }
                }
            });
        }catch(Exception e){
            if (callback != null){
                callback.onFail(-1, "trainFlagFace Exception : " + e.toString());
            }
        }
    }


    // YUV 帧压缩为 JPEG 后转 Base64
    private String Bytes2String(byte[] data, int format){
        // The crop rectangle covers the whole assumed 640x480 frame, so nothing is cut off.
        Rect rect = new Rect(0,0, width, height);
        // format must be a YUV format that YuvImage accepts, such as ImageFormat.NV21. Passing
        // null strides lets YuvImage derive them from width and format.
        YuvImage yuvImg = new YuvImage(data, format, width, height, null);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG, which is then sent in full as one form field.
        yuvImg.compressToJpeg(rect, 100, output);
        // Base64.DEFAULT adds line breaks to the output, and the server receives that wrapped text
        // as the img value.
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }
}
