/*
 * Pairs an int type with an untyped payload for one cell of the expression panel; callers check
 * the payload with instanceof. The payloads are the nested holders: a text emoji code with its
 * drawable id, a sticker with code, name, source and local file path, or the empty add marker.
 * TopicSelector makes type 0 for text emojis and type 1 for stickers, and EmojiGrid handles type
 * -1 as delete.
 */
package com.tencent.mtt.comment;

import com.tencent.xiafan.R;


public class ExpressionItem 
{
	private Object data = null;
	private int type = 0;
	
	public ExpressionItem(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}
	
	public Object getData()
	{
		return data;
	}
	
	public int getType()
	{
		return type;
	}
	
	
	
    static class EmojiDefaults
    {
        int resourceId = R.drawable.defaultEmoji;
    }


	public static class ExpressionTextItem
	{
		private int resId;
		private String code;
		
		public ExpressionTextItem(String code, int resId)
		{
			this.code = code;
			this.resId = resId;
		}
		
		public int getResId()
		{
			return resId;
		}
		
		public String getCode()
		{
			return code;
		}
	}
	
	/** The "add" button shown after the last sticker. */
	public static class ExpressionAddItem
	{
	}

	static class ExpressionStickerItem
	{
		String name;
		String url;
		String code;
		
		String path;
		
		public ExpressionStickerItem(String code, String name, String url, String path)
		{
			this.code = code;
			this.name = name;
			this.url = url;
			this.path = path;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public String getPath()
		{
			return path;
		}
	}
}
