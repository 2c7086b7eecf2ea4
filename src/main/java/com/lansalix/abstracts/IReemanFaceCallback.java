/*
 * Callback receiving a face request's JSON reply or an error code.
 */
package com.lansalix.abstracts;

public interface IReemanFaceCallback {

    void onSuccess(int faceApiType, String json);

    void onFail(int errCode, String errMsg);
}
