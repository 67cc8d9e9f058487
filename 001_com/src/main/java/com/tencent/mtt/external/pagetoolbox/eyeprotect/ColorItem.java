package com.tencent.mtt.external.pagetoolbox.eyeprotect;

/**
 * Holds one swatch's data. colorId is a resolved color value, not a resource id.
 */
public class ColorItem
{
    public String label;
    public int textColor;
    public int ringColor;
    public int colorId;

    ColorItem(String paramString, int paramInt1, int paramInt2, int paramInt3)
    {
        this.label = paramString;
        this.textColor = paramInt1;
        this.ringColor = paramInt2;
        this.colorId = paramInt3;
    }
}
