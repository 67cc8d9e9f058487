/*
 * Lazily created singleton bridge that turns loadUrl into opening the icon database with the given
 * url and reload into closing it. Each call acts only when the wizard exists and the browser core
 * is ready, and otherwise does nothing.
 */
package com.tencent.mtt.browser.webui;

import com.tencent.mtt.base.webview.BrowserBridge;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.tbs.TbsGuidSetter;

public class IconDbManager extends BrowserBridge
{
    private static IconDbManager instance = null;
    
    public static IconDbManager getInstance() 
    {
        if (instance == null)
            instance = new IconDbManager();
        
        return instance;
    }

    @Override
    public void loadUrl(String url)
    {
    	if(TbsGuidSetter.current().getWizard() != null && BrowserFeatureHolder.getInstance().isCoreReady())
        	TbsGuidSetter.current().getWizard().openIconDB(url);
    }
    
    @Override
    public void reload()
    {
    	if(TbsGuidSetter.current().getWizard() != null && BrowserFeatureHolder.getInstance().isCoreReady())
        	TbsGuidSetter.current().getWizard().closeIconDB();
    }

}
