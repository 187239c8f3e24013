package com.calvoto.net;

/**
 * 网络请求状体状态转变回调接口
 */
public interface RequestCallback {

    /**
     * 请求开始
     */
    public void onStart();

    /**
     * 请求成功返回结果
     */
    public void onResult(TaskResult result);

    /**
     * 请求发生错误
     */
    public void onError();
}
