/*
 * Callbacks for the stages of an app version check and update, from starting the check through
 * downloading to completion, error or cancellation.
 */
package com.garvito.www.face;

/**
 * 版本检测和更新的各个阶段
 */
public interface UpgradeCompltedListener {
    void onStartCheck();

    void onServerResponse();

    void onNotToUpdate();

    void onError();

    void onDownloading();

    void onCompleted();

    void OnUpgradeDialogShow();

    /**
     * @param updateMode 更新方式，1 为强制更新
     */
    void onCancel(int updateMode);
}
