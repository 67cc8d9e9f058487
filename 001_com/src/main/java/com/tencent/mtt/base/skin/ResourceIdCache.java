/*
 * Caches resource ids by name in two static maps, one for drawables and one for colors. Lookups
 * return null for names never stored, and each put logs an error-level warning before storing,
 * replacing any earlier id for that name.
 */
package com.tencent.mtt.base.skin;

import android.util.Log;

import java.util.HashMap;

public final class ResourceIdCache
{
  static final HashMap<String, Integer> drawableIds = new HashMap<>(256);
  static final HashMap<String, Integer> colorIds = new HashMap<>(256);
  
  static Integer getDrawableId(String name)
  {
    return drawableIds.get(name);
  }
  
  static void putDrawableId(String name, Integer id)
  {
    Log.e("devtag", "Using resource drawable name " + name + " id " + id + " please DO NOT use StringID to get drawable resource");
    drawableIds.put(name, id);
  }
  
  static Integer getColorId(String name)
  {
    return colorIds.get(name);
  }
  
  static void putColorId(String name, Integer id)
  {
    Log.e("devtag", "put resource color name " + name + " id " + id + " please DO NOT use StringID to get color resource");
    colorIds.put(name, id);
  }
}
