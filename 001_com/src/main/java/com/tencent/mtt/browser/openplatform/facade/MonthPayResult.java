/*
 * Base result for the payMonth flow; code starts at -1 and message stays null until set.
 */
package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonthPayResult {
    public int code = -1;
    public String message = null;

    public abstract JSONObject toJson() throws JSONException;
}
