package com.tencent.mtt;

/**
 * A view group whose focus search the WindowExtension may redirect (onFocusSearch).
 */
public interface FocusContainer {
}
