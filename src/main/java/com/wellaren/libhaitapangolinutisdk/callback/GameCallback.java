/*
 * Result listener with two outcomes, success and error, and no no-ad case.
 */
package com.wellaren.libhaitapangolinutisdk.callback;

public interface GameCallback {

    void successful();

    void error();
}
