// Stand-in for the TopOn (AnyThink) ad SDK, which no registry here serves: it shows no ads.
package com.anythink.core.api;

public class AdError {
    private final String info;

    public AdError(String info) {
        this.info = info;
    }

    public String getFullErrorInfo() {
        return info;
    }
}
