// Stand-in for the QQ open SDK's IUiListener (not served by any registry): how QQ answers a request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
