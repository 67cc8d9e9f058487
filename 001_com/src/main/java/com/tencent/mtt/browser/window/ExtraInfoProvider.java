/*
 * Interface that returns a map of extra string key-value info on request.
 */
package com.tencent.mtt.browser.window;

import java.util.HashMap;

public interface ExtraInfoProvider {
    HashMap<String, String> getExtraInfo();
}
