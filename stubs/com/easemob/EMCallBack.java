// Stand-in for the Easemob chat SDK 2.x: callback of a chat operation (login, send). The stand-in
// calls it from a background thread; callers switch to the UI thread themselves.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
