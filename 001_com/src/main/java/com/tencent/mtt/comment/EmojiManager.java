package com.tencent.mtt.comment;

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
