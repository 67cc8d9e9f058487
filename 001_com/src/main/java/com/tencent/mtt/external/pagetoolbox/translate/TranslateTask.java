/*
 * Translates one piece of text in the background and shows the result on the main thread. doRun
 * gets a message from a main-looper handler created in the constructor. translateText either fills
 * that message at once for empty input, or posts a form-encoded request to one of two endpoints
 * under translateServer(); the "key_translate_use_fanyijun" setting chooses which. The network
 * callback reads the body and turns it into display text, using parseTranslation for one endpoint
 * and parseErrorResponse for the other. It then sends the message with the source text under
 * "ResStr" and the result under "RetStr". The handler opens TranslateResultDialog, or shows a
 * toast when there is no context.
 */
package com.tencent.mtt.external.pagetoolbox.translate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.NetworkTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.external.pagetoolbox.facade.PageToolboxListener;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TranslateTask extends Task {

    /** The translation server, by default this machine; the system property "translate.server" moves it. */
    static String translateServer() {
        // The property is read on each call. Because the URL fields below call this during
        // construction, a change to the property affects only tasks created afterwards.
        return System.getProperty("translate.server", "http://127.0.0.1:18090");
    }

    private final String icibaApiUrl = translateServer() + "/api/tencent.php"; 
    private final String icibaAppKey = "YOUR_TRANSLATE_KEY"; 
    private final String tencentTranslateUrl = translateServer() + "/translate";
    /**
     * Used as the message's what value; the handler in createHandler acts only on messages
     * carrying this value.
     */
    private static final int TRANSLATE_DIALOG_ID = 3;
    
    private String sourceText;
    private Handler uiHandler;
    private Context context;
    private PageToolboxListener listener;
    
    private int modeAuto = 1;
    private int modeOnline = 2;
    private int modeOffline = 3;
    private String devServerHost = "10.0.0.172";
    private String testServerHost = "10.0.0.200";
    private int serverPort = 80;
    
    public TranslateTask(Context context, String text, PageToolboxListener cb) {
        sourceText = text;
        this.context = context;
        listener = cb;
        // The handler is created here, so it exists before doRun. It is bound to the main looper,
        // so the dialog is always built on the UI thread, whatever thread runs the task.
        createHandler();
    }
    
    @Override
    public void doRun() {
        // obtainMessage sets uiHandler as the target, which is where every later sendToTarget
        // delivers.
        Message msg = uiHandler.obtainMessage();
        msg.what = TRANSLATE_DIALOG_ID;
        translateText(sourceText, msg);
    }
    
    @Override
    public void cancel() {

    }
    
    /**
     * Both request paths call this on failure with "". parseTranslation turns "" into the
     * no-response string, so the dialog still opens and shows an error text instead of staying
     * silent.
     */
    private void deliverResult(String results, Message msg) {
        Bundle bundle = new Bundle();
        bundle.putString("ResStr", sourceText);
        bundle.putString("RetStr", parseTranslation(results));
        msg.setData(bundle);
        msg.sendToTarget();
    }
    
    private void translateText(String text, Message msg) {
        // Empty input makes no request; the empty-source text itself is shown.
        if (TextUtils.isEmpty(text)) {
            Bundle bundle = new Bundle();
            bundle.putString("ResStr", sourceText);
            bundle.putString("RetStr", ResourceUtils.getString(R.string.translate_empty_source));
            msg.setData(bundle);
            msg.sendToTarget();
            return;
        }
        
        String url;
        // Same key and default as in TranslateResultDialog, so the server queried here matches the
        // site that the dialog's link opens.
        final boolean useFanyijun = PublicSettingManager2.getInstance().getBoolean("key_translate_use_fanyijun", true);
        if (useFanyijun) {
            url = tencentTranslateUrl;            
            requestMqbTranslate(url, text, msg);
        } else {
            url = icibaApiUrl;
            requestLegacyTranslate(url, icibaAppKey, text, msg);
        }
    }

    private void requestLegacyTranslate(String apiUrl, String appKey, String text, final Message msg) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>(2);
        paramList.add(new BasicNameValuePair("q", text));
        paramList.add(new BasicNameValuePair("from", "auto"));
        paramList.add(new BasicNameValuePair("to", "auto"));
        paramList.add(new BasicNameValuePair("key", appKey));
        // Produces the request body, for example q=a+b&from=auto&to=auto&key=… for the text "a b";
        // format encodes a space as + and escapes other unsafe characters.
        String url = URLEncodedUtils.format(paramList, "UTF-8");
        
        // The encoded body is plain ASCII, so getBytes with the default charset yields the same
        // bytes as UTF-8.
        NetworkTask task = new NetworkTask(apiUrl, url.getBytes(), new NetworkTask.NetworkTaskCallback() {
            @Override
            public void onTaskSuccess(MttRequestBase arg0, MttResponse arg1) {
                // Only a non-null response with status 200 is read. Any other response falls
                // through to deliverResult with "".
                if (null != arg1 && 200 == arg1.getStatusCode()) {
                    MttInputStream inS = arg1.getInputStream();
                    StringBuffer sb = new StringBuffer();
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(inS));
                        String line = null;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string before it is parsed.
                        while ((line=reader.readLine()) != null) {
                            sb.append(line);
                        }
                        String res = sb.toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("ResStr", sourceText);
                        // This endpoint's reply is decoded by parseErrorResponse, where "error"
                        // holds the code and "ret" holds the translated text.
                        bundle.putString("RetStr", parseErrorResponse(res));
                        msg.setData(bundle);
                        msg.sendToTarget();
                        // Returning here skips the fallback below; the finally block still closes
                        // the reader.
                        return;
                    } catch (IOException ie) {
                        ie.printStackTrace(); 
                    } finally {
                        try {
                            if (reader != null)
                                reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }                    
                    }
                } 
                
                // Reached for a null or non-200 response, or after an IOException while reading.
                deliverResult("", msg);
            }
            
            @Override
            public void onTaskFailed(MttRequestBase arg0, int arg1) {
                deliverResult("", msg);
            }
            
        });
        task.start();
    }
    
    /**
     * Expects a JSON object whose int "ret" is the status. For {"ret":0,"targetText":["hello"]}
     * the result is "hello". For {"ret":0} the inner getJSONArray throws, giving the no-result
     * string. For {"ret":502} the result is the 502 string. For "{}" the outer getInt throws a
     * JSONException, giving the bad-JSON string. A top-level array fails the cast with a non-JSON
     * exception, giving the no-response string.
     */
    private String parseTranslation(String translations) {
        if (TextUtils.isEmpty(translations)) {
            return ResourceUtils.getString(R.string.translate_no_response);
        }
        String ret = null;
        try {
            
            JSONObject jsonObj = (JSONObject)new JSONTokener(translations).nextValue();
            int errorCode = jsonObj.getInt("ret");
            switch (errorCode) {
            case 0:
                try {
                    if (jsonObj != null) {
                        if (jsonObj.getJSONArray("targetText") != null) {
                            if (jsonObj.getJSONArray("targetText").getString(0) != null)
                                ret = jsonObj.getJSONArray("targetText").getString(0);
                            else
                                ret = ResourceUtils.getString(R.string.translate_error_no_result);
                        } else
                            ret = ResourceUtils.getString(R.string.translate_error_no_result);
                    } else {
                        ret = ResourceUtils.getString(R.string.translate_error_no_result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = ResourceUtils.getString(R.string.translate_error_no_result);
                }
                break;
            case 501:
                ret = ResourceUtils.getString(R.string.translate_error_501);
                break;
            case 502:
                ret = ResourceUtils.getString(R.string.translate_error_502);
                break;
            case 509:
                ret = ResourceUtils.getString(R.string.translate_error_509);
                break;
            default:
                ret = ResourceUtils.getString(R.string.translate_error_other);
                break;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
            if (e instanceof JSONException) {
                ret = ResourceUtils.getString(R.string.translate_error_bad_json);
            } else {
                ret = ResourceUtils.getString(R.string.translate_no_response);
            }            
        }
        
        return ret;
    }

    private void createHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TRANSLATE_DIALOG_ID) {
                    String translations = msg.getData().getString("RetStr");
                    String source = msg.getData().getString("ResStr");
                    // An empty result shows nothing at all; the message is simply consumed.
                    if (!TextUtils.isEmpty(translations)) {                        
                        if (context != null) {
                            // The result is passed as the dialog's HTML content, so the dialog
                            // converts it to plain text for display and copying.
                            TranslateResultDialog dialog = new TranslateResultDialog(context, source, translations, listener);
                            dialog.show();
                        } else {
                            MttToaster.show(translations, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };
    }
    
    private void requestMqbTranslate(String apiUrl, String text, final Message msg) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>(2);
        // The text is sent as a one-element JSON array, for example ["hi"] under sourceTexts. Both
        // language fields are "-1", and the request goes with the device guid in hex and the same
        // key as the other endpoint.
        paramList.add(new BasicNameValuePair("guid", GuidManager.getInstance().getGuidHex()));
        paramList.add(new BasicNameValuePair("sourceTexts", new JSONArray().put(text).toString()));
        paramList.add(new BasicNameValuePair("sourceLang", "-1"));
        paramList.add(new BasicNameValuePair("targetLang", "-1"));
        paramList.add(new BasicNameValuePair("key", icibaAppKey));
        String url = URLEncodedUtils.format(paramList, "UTF-8");
        
        NetworkTask task = new NetworkTask(apiUrl, url.getBytes(), new NetworkTask.NetworkTaskCallback() {
            @Override
            public void onTaskSuccess(MttRequestBase arg0, MttResponse arg1) {
                if (null != arg1 && 200 == arg1.getStatusCode()) {
                    MttInputStream inS = arg1.getInputStream();
                    StringBuffer sb = new StringBuffer();
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(inS));
                        String line = null;
                        while ((line=reader.readLine()) != null) {
                            sb.append(line);
                        }
                        String res = sb.toString();
                        reader.close();
                        Bundle bundle = new Bundle();
                        bundle.putString("ResStr", sourceText);
                        // Unlike the other endpoint, this reply is decoded with parseTranslation,
                        // where "ret" is the status code.
                        bundle.putString("RetStr", parseTranslation(res));
                        msg.setData(bundle);
                        msg.sendToTarget();
                        return;
                    } catch (IOException ie) {
                        ie.printStackTrace(); 
                    } finally {
                        try {
                            if (reader != null)
                                reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }                    
                    }
                } 
                
                deliverResult("", msg);
            }
            
            @Override
            public void onTaskFailed(MttRequestBase arg0, int arg1) {
                deliverResult("", msg);
            }
            
        });
        task.start();
    }
    
    /**
     * JSON parsing is attempted only when the body contains the quoted token "error"; any other
     * body, including an empty one, yields the no-response string. For {"error":0,"ret":"hola"}
     * the result is "hola". For {"error":0} the missing "ret" gives the no-result string. For
     * {"error":509} the result is the 509 string.
     */
    private String parseErrorResponse(String translations) {
        if (!TextUtils.isEmpty(translations) && translations.indexOf("\"error\"") != -1) {
            String ret = null;
            try {
                JSONObject jsonObj = (JSONObject)new JSONTokener(translations).nextValue();
                int errorCode = jsonObj.getInt("error");
                switch (errorCode) {
                case 0:
                    try {
                        ret = jsonObj.getString("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret = ResourceUtils.getString(R.string.translate_error_no_result);
                    }
                    break;
                case 501:
                    ret = ResourceUtils.getString(R.string.translate_error_501);
                    break;
                case 502:
                    ret = ResourceUtils.getString(R.string.translate_error_502);
                    break;
                case 509:
                    ret = ResourceUtils.getString(R.string.translate_error_509);
                    break;
                default:
                    ret = ResourceUtils.getString(R.string.translate_error_other);
                    break;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                
                if (e instanceof JSONException) {
                    ret = ResourceUtils.getString(R.string.translate_error_bad_json);
                } else {
                    ret = ResourceUtils.getString(R.string.translate_no_response);
                }            
            }
            
            return ret;
        }
        
        return ResourceUtils.getString(R.string.translate_no_response);
    }
}
