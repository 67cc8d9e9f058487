package com.tencent.mtt.uifw2.support.util.collection;

import java.util.HashMap;

/**
 * A Map of few entries.
 */
public class CompatArrayMap<K, V> extends HashMap<K, V> {
}
