/*
 * Ad result listener with three outcomes: success, no ad available, error.
 */
package com.wellaren.libhaitapangolinutisdk.callback;

public interface AdCallback {

    void successful();

    void noAd();

    void error();
}
