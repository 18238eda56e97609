// Stand-in for xUtils 2: the result of a finished request (for a download, the file).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
