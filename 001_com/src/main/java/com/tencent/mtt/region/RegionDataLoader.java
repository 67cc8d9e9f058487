package com.tencent.mtt.region;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the region list from a JSON asset ([{"code","name","sub":[{"code","name"}]}]; default
 * "regions.json"). A missing or unreadable asset gives an empty list. The result is kept, and
 * the callback, if any, is told it.
 */
public class RegionDataLoader {
    public interface Callback {
        void onLoaded(List<Region> regions);
    }

    private final Context context;
    private final String assetName;
    private Callback callback;
    private List<Region> regions;

    public RegionDataLoader(Context context, String assetName) {
        this.context = context != null ? context : ContextHolder.getAppContext();
        this.assetName = assetName != null ? assetName : "regions.json";
    }

    public RegionDataLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized boolean isLoaded() {
        return regions != null;
    }

    public synchronized List<Region> loadRegions() {
        if (regions == null) {
            regions = read();
        }
        if (callback != null) {
            callback.onLoaded(regions);
        }
        return regions;
    }

    private List<Region> read() {
        List<Region> list = new ArrayList<Region>();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Region region = new Region(obj.optString("code"), obj.optString("name"));
                JSONArray subs = obj.optJSONArray("sub");
                for (int j = 0; subs != null && j < subs.length(); j++) {
                    JSONObject sub = subs.getJSONObject(j);
                    region.getSubRegions().add(new SubRegion(sub.optString("code"), sub.optString("name")));
                }
                list.add(region);
            }
        } catch (Exception e) {
            // no region data: names stay as the server gave them
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }
}
