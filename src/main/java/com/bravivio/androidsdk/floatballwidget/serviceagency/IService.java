package com.bravivio.androidsdk.floatballwidget.serviceagency;

import android.content.Context;

/**
 * The interface Service.
 */
public interface IService {
    /**
     * Init.
     *
     * @param appContext the app context
     */
    void init(Context appContext);
}
