/*
 * Handles browser URLs that match the "publishcircle" filter and turns their JSON payload into a
 * call to ICircleService.publish. processUrl ignores reportFrom and openMode and returns true even
 * when parsing fails. publishFromUrl takes the text after the first '?' and then after the first
 * '=', URL-decodes it as UTF-8 and reads publish fields from the JSON. A non-empty circle id or
 * channel passed as an argument takes the place of the value in the JSON.
 */
package com.tencent.mtt.external.circle.publisher;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.businesscenter.facade.IExtQBUrlProcessExtension;
import com.tencent.mtt.external.circle.facade.ICircleService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@ExtensionImpl(extension = IExtQBUrlProcessExtension.class, createMethod = CreateMethod.NEW, filters = {"publishcircle"})
public class CPExtQBUrlProcesserExt implements IExtQBUrlProcessExtension
{
    @Override
    public boolean processUrl(String jsonString, String reportFrom, int openMode) {
        // The string is used as the URL; null ids and a null callback make circleId and channel
        // come only from the URL's JSON.
        publishFromUrl(jsonString,null,null,null);
        return true;
    }

    public static void publishFromUrl(String url,String cricleId,String channel,ICircleService.PublishCallback callback){
        try {
            // With no '?', indexOf gives -1, so the whole string is used. Everything after the
            // first '=' is decoded, including any later '&' parameters: "x?p=%7B%7D" gives the
            // text "{}".
            String query = url.substring(url.indexOf('?') + 1);
            String json = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            JSONObject json1 = new JSONObject(json);
            try {
                // type and subPublishType are required: if either is missing, the inner catch runs
                // and publish is not called.
                int type =  json1.getInt("type");
                String _cricleId = cricleId;
                // The JSON circleId is read only when the argument is null or empty; if it is
                // missing too, the argument's value is kept.
                if(TextUtils.isEmpty(cricleId)){
                    try {
                        _cricleId =  json1.getString("circleId");
                    } catch (Exception e) {
                    }
                }

                String postId = "";
                try {
                    // postId is optional and defaults to "".
                    postId =  json1.getString("postId");
                } catch (Exception e) {
                }


                String _channel = channel;
                if(TextUtils.isEmpty(channel)){
                    try {
                        _channel =  json1.getString("channel");
                    } catch (Exception e) {
                    }
                }


                ArrayList<Integer> subPublishType = new ArrayList<Integer>();
                JSONArray jsonArray =   json1.getJSONArray("subPublishType");
                int count = jsonArray.length();
                for(int i=0;i<count;i++){
                    // Each element is cast to Integer; any other element type throws, and publish
                    // is skipped.
                    subPublishType.add((Integer)jsonArray.get(i));
                }

                HashMap<String,String> exts = new HashMap<String,String>();
                try {
                    // ext is optional. If it is missing or a value can't be read, the loop stops
                    // and the entries already copied are kept.
                    JSONObject jsonObject =   json1.getJSONObject("ext");
                    for(Iterator<String>  itrator =  jsonObject.keys();itrator.hasNext();){
                        String key = itrator.next();
                        exts.put(key,jsonObject.getString(key));
                    }
                } catch (Exception e) {
                }

                // The seventh argument is always an empty string, and the callback is null when
                // the call comes from processUrl.
                QBContext.getInstance().getService(ICircleService.class).publish(type,_cricleId,postId,_channel,subPublishType,exts,"",callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
