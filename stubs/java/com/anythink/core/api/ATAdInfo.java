// Stand-in for the TopOn (AnyThink) ad SDK, which no registry here serves: it shows no ads.
package com.anythink.core.api;

public class ATAdInfo {
}
