/*
 * Maps an icon-size code taken from the WebView to a pixel size, where code n gives 76 + 12n; for
 * example, code 3 gives 112.
 */
package com.tencent.mtt.browser.webview;

public class IconSizes {
    /**
	 * 将webview中取得的图标大小类型换成真实大小
	 * 
	 * @param iconsize
	 *            webview取得的图标大小类型
	 * @return 实际大小
	 */

    static public int toIconSize(int iconsize) {
        int size = 1;
        switch (iconsize) {
        case 0:
            size = 76;
            break;
        case 1:
            size = 88;
            break;
        case 3:
            size = 112;
            break;
        case 4:
            size = 124;
            break;
        case 5:
            size = 136;
            break;
        case 6:
            size = 148;
            break;

        // Any code not listed, 2 included, gets 100, which is also what 76 + 12 × 2 would give.
        default:
            size = 100;
            break;
        }
        return size;
    }
}
