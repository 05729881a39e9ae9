/*
 * Callbacks a view offers its presenter: network failure messages and a progress indicator.
 */
package com.belneno.gov.ae.base.presenter;

public interface BaseView {

    void onNetWorkFailure(String msg);

    void showProgress(String msg, boolean cancelable);

    void dismissProgress();
}
