/*
 * Resolves a MIME type from a file extension, checking a small lazily built table of three
 * overrides first and deferring to MimeTypeMap for every other extension.
 */
package com.tencent.common.http;

import java.util.HashMap;

public class MttMimeTypeMap {
	
	private HashMap<String, String> extensionToMime = new HashMap<String, String>();
	private static MttMimeTypeMap instance;
	
	private MttMimeTypeMap() {};
	
	public static MttMimeTypeMap getSingleton() {
		if(instance == null) 
		{
			instance = new MttMimeTypeMap();
			instance.extensionToMime.put("3gp", "video/3gpp");
			instance.extensionToMime.put("chm", "text/plain");
			instance.extensionToMime.put("ape", "audio/x-ape");
		}
		return instance;
	}
	
	/**
	 * 根据扩展名取mime
	 */
	public String getMimeTypeFromExtension(String extension) {			
		String type = null;
		if(null != extension && extension.length() > 0)
		{
			// The lookup ignores case because the keys are stored in lowercase, so both "3GP" and
			// "3gp" give video/3gpp.
			type = this.extensionToMime.get(extension.toLowerCase());
			if(null != type)
			{
				return type;
			}
		}
		
		// Reached on a table miss and also for null or empty input, which is passed on unchanged.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
