/*
 * Bundles one color choice for the eye-protection picker; colorId holds the value EyeProtectDialog
 * reads through ResourceUtils.getColor.
 */
package com.tencent.mtt.external.pagetoolbox.eyeprotect;

public class ColorItem
{
    public String label;
    public int textColor;
    public int ringColor;
    public int colorId;

    ColorItem(String label, int textColor, int ringColor, int colorId)
    {
        this.label = label;
        this.textColor = textColor;
        this.ringColor = ringColor;
        this.colorId = colorId;
    }
}
