package com.tencent.mtt.base.skin;

import android.util.Log;

import java.util.HashMap;

public final class ResourceIdCache
{
  static final HashMap<String, Integer> drawableIds = new HashMap<>(256);
  static final HashMap<String, Integer> colorIds = new HashMap<>(256);
  
  static Integer getDrawableId(String paramString)
  {
    return drawableIds.get(paramString);
  }
  
  static void putDrawableId(String paramString, Integer paramInteger)
  {
    Log.e("devtag", "Using resource drawable name " + paramString + " id " + paramInteger + " please DO NOT use StringID to get drawable resource");
    drawableIds.put(paramString, paramInteger);
  }
  
  static Integer getColorId(String paramString)
  {
    return colorIds.get(paramString);
  }
  
  static void putColorId(String paramString, Integer paramInteger)
  {
    Log.e("devtag", "put resource color name " + paramString + " id " + paramInteger + " please DO NOT use StringID to get color resource");
    colorIds.put(paramString, paramInteger);
  }
}
