/*
 * Single shared holder of the expression list, filled on first use with the built-in text emojis
 * from TopicSelector. replaceEmoji and replaceEmojiForMeasure both walk that list. The first lays
 * image spans over every emoji code it finds; the second swaps each code for one placeholder
 * character, so text can be measured with one cell per emoji. loadEmojis only forwards to the
 * selector and does not change the list.
 */
package com.tencent.mtt.comment;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.tencent.mtt.base.res.ResourceUtils;

import java.util.ArrayList;

//emoji 管理器
public class EmojiManager 
{
	//单例
	private static final EmojiManager INSTANCE = new EmojiManager();
	//表情选择器
	private TopicSelector provider = new TopicSelector();
	//表情列表
	private ArrayList<ExpressionItem> items;
	private TabItem listener;
	
	//get时返回单例对象
	public static EmojiManager getInstance()
	{
		return INSTANCE;
	}
	
	//构造
	private EmojiManager()
	{
		
	}
	
	//返回表情列表
	public ArrayList<ExpressionItem> getItems()
	{
		//如果项目不存在，从provider里拿默认的emoji列表
		if (items == null)
			items = provider.getDefaultEmojis();
		//返回项目
		return items;
	}
	
	//确保默认emoji列表已加载
	public void ensureLoaded()
	{
		getItems();
	}

	//把text里的emoji代码在builder中换成size大小的emoji图片
	public void replaceEmoji(String text, int size, Spannable builder)
	{
		if (text == null || builder == null)
			return;
		// Codes are searched for in text but spans go on builder, so both are expected to hold the
		// same characters; the length check keeps spans inside builder. A 4-character code found
		// at index 5 covers 5 to 9.
		for (ExpressionItem item : getItems())
		{
			if (!(item.getData() instanceof ExpressionItem.ExpressionTextItem))
				continue;
			ExpressionItem.ExpressionTextItem emoji = (ExpressionItem.ExpressionTextItem) item.getData();
			String code = emoji.getCode();
			if (code == null || code.length() == 0)
				continue;
			int index = text.indexOf(code);
			while (index >= 0 && index + code.length() <= builder.length())
			{
				// A fresh drawable is sized for each match; if none is found, that match stays
				// plain text.
				Drawable drawable = ResourceUtils.getDrawable(emoji.getResId());
				if (drawable != null)
				{
					drawable.setBounds(0, 0, size, size);
					builder.setSpan(new ImageSpan(drawable), index, index + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Searching resumes after the match, so overlapping matches of one code are not
				// spanned.
				index = text.indexOf(code, index + code.length());
			}
		}
	}

	//测量用：每个emoji代码换成一个全角占位字符
	public String replaceEmojiForMeasure(String text)
	{
		if (text == null)
			return null;
		for (ExpressionItem item : getItems())
		{
			if (item.getData() instanceof ExpressionItem.ExpressionTextItem)
			{
				String code = ((ExpressionItem.ExpressionTextItem) item.getData()).getCode();
				if (code != null && code.length() > 0)
					text = text.replace(code, "\u3000");
			}
		}
		return text;
	}

	//加载emoji
	public void loadEmojis(TopicSelector.TopicSelectorListener listener)
	{
		provider.requestEmojis(listener);
	}
	
	//监听器getter和setter
	public void setListener(TabItem listener)
	{
		this.listener = listener;
	}
	public TabItem getListener()
	{
		return this.listener;
	}
}
