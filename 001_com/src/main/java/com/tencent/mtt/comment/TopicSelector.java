/*
 * Supplies expression data from two sources: the built-in text emoji table, and a downloaded
 * sticker package kept in an emoji folder under the app data dir. requestEmojis answers at once
 * when stickers are already parsed. Otherwise it saves the listener and calls loadEmojiPackage,
 * which reads the package's config file on an IO thread. If that file is missing or empty, the zip
 * is downloaded as a PictureTask, and onTaskCompleted wipes the folder, records the zip's MD5,
 * unzips it and reloads without fetching again. Stickers whose image file is absent are skipped,
 * and parsed results reach the listener on the main thread.
 */
package com.tencent.mtt.comment;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.task.TaskScheduler;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.ZipUtils;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.comment.inhost.FileHelper;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.EmojiTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public class TopicSelector implements TaskObserver
{
	/**
	 * Only STATE_LOADING blocks a new load; loaded and failed both allow another.
	 */
	protected static byte STATE_IDLE = 0;
	protected static byte STATE_LOADING = 1;
	protected static byte STATE_LOADED = 2;
	protected static byte STATE_FAILED = 3;
	
	public interface TopicSelectorListener
	{
		public void onEmojisLoaded(ArrayList<ExpressionItem> items);
	}
	
	static String CONFIG_FILE_NAME = "QigeBiaoqing.txt";
	private ArrayList<ExpressionItem> emojis;
	/**
	 * Entries end with ';' and hold code, name and source separated by ':'; loadEmojiPackage
	 * overwrites this with the config file's text before anything is parsed.
	 */
	private String configData = "666:666:http://emoji-cdn.example/tagstore/QigeBiaoqing/1-666.png;"+
			"wow:wow:http://emoji-cdn.example/tagstore/QigeBiaoqing/2-wow.png;"+
			"ainiyo:爱你哟:http://emoji-cdn.example/tagstore/QigeBiaoqing/3-ainiyo.png;"+
			"zan:赞:http://emoji-cdn.example/tagstore/QigeBiaoqing/4-zan.png;"+
			"xixixi:嘻嘻嘻:http://emoji-cdn.example/tagstore/QigeBiaoqing/5-xixixi.png;"+
			"hahaha:哈哈哈:http://emoji-cdn.example/tagstore/QigeBiaoqing/6-hahaha.png;"+
			"xiexie:谢谢:http://emoji-cdn.example/tagstore/QigeBiaoqing/7-xiexie.png;"+
			"haixiu:害羞:http://emoji-cdn.example/tagstore/QigeBiaoqing/8-haixiu.png;"+
			"koubi:抠鼻:http://emoji-cdn.example/tagstore/QigeBiaoqing/9-koubi.png;"+
			"nani:纳尼:http://emoji-cdn.example/tagstore/QigeBiaoqing/10-nani.png;"+
			"no:不:http://emoji-cdn.example/tagstore/QigeBiaoqing/11-no.png;"+
			"wulian:捂脸:http://emoji-cdn.example/tagstore/QigeBiaoqing/12-wulian.png;"+
			"tuxie:吐血:http://emoji-cdn.example/tagstore/QigeBiaoqing/13-tuxie.png;"+
			"wunai:无奈:http://emoji-cdn.example/tagstore/QigeBiaoqing/14-wunai.png;"+
			"fadai:发呆:http://emoji-cdn.example/tagstore/QigeBiaoqing/15-fadai.png;"+
			"fennu:愤怒:http://emoji-cdn.example/tagstore/QigeBiaoqing/16-fennu.png;"+
			"danu:大怒:http://emoji-cdn.example/tagstore/QigeBiaoqing/17-danu.png;"+
			"baodatui:抱大腿:http://emoji-cdn.example/tagstore/QigeBiaoqing/18-baodatui.png;"+
			"fangjiala:放假啦:http://emoji-cdn.example/tagstore/QigeBiaoqing/19-fangjiala.png;"+
			"jiaban:加班:http://emoji-cdn.example/tagstore/QigeBiaoqing/20-jiaban.png;"+
			"shuajian:耍贱:http://emoji-cdn.example/tagstore/QigeBiaoqing/21-shuajian.png;"+
			"jianaomen:夹脑门:http://emoji-cdn.example/tagstore/QigeBiaoqing/22-jianaomen.png;";
	
	/**
	 * Keeps to one download at a time; cleared when the task completes or fails.
	 */
	private boolean fetching = false;
	
	protected byte state = STATE_IDLE;
	protected File emojiDir = null;
	
	public TopicSelector()
	{
		// The folder is made up front so later reads and the unzip have a parent directory.
		emojiDir = new File(FileHelper.getDataDir(), "emoji");
		
		if (!emojiDir.exists())
		{
			emojiDir.mkdirs();
			Log.d("EmojiDataProvider", "构造函数 emoji不存在，创建");
		}
		else
		{
			Log.d("EmojiDataProvider", "构造函数 emoji已存在");
		}
	}
	
	public ArrayList<ExpressionItem> getDefaultEmojis()
	{
		Log.d("EmojiDataProvider", "getDefaultEmojis");
		ArrayList<ExpressionItem> emojis = new ArrayList<ExpressionItem>();
		
		// Makes one type 0 item per code, pairing codes[i] with resIds[i], so resIds must be at
		// least as long as codes.
		int len = EmojiTable.getInstance().codes.length;
		
		for (int i = 0; i < len; i++)
		{
			ExpressionItem item = new ExpressionItem(0, new ExpressionItem.ExpressionTextItem(EmojiTable.getInstance().codes[i], EmojiTable.getInstance().resIds[i]));
			emojis.add(item);
		}
		
		return emojis;
	}
	
	public void loadEmojiPackage(final boolean fetchIfNotPresent)
	{
		Log.d("EmojiDataProvider", "loadEmojiPackage");
		
		// The state check and change happen on the calling thread before the IO work is queued, so
		// a second call while loading returns at once.
		if (state == STATE_LOADING)
			return;
		
		state = STATE_LOADING;
		
		BrowserExecutorSupplier.postForIoTasks(
			new BrowserExecutorSupplier.BackgroundRunable()
			{
				@Override
				public void doRun()
				{
					File file = new File(emojiDir+"/"+"QigeBiaoqing", CONFIG_FILE_NAME);
					
					configData = FileHelper.readFile(file);
					Log.d("EmojiDataProvider", "loadEmojiPackage remoteEmojiData:"+configData);
					
					if (!TextUtils.isEmpty(configData))
					{
						// Any non-empty text counts as loaded, even if no sticker parses; the
						// listener is called only when at least one does.
						state = STATE_LOADED;
						
						emojis = parseConfig(configData);

						if (emojis != null && emojis.size() > 0 && listener != null)
						{
							BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
								{
									@Override
									public void run()
									{
										Log.d("EmojiDataProvider", "onGetEmoji size:"+emojis.size());
										listener.onEmojisLoaded(emojis);
									}
								}
							);
						}
					}
					else
					{
						// A missing or empty config marks failure. The download starts only when
						// asked, so the reload after an unzip cannot start another download.
						state = STATE_FAILED;
						//从服务器拉取
						if (fetchIfNotPresent)
						{
							fetchEmojiPackage("http://emoji-cdn.example/tagstore/QigeBiaoqing/QigeBiaoqing.zip");
						}
					}
				}
			}
		);
	}
	
	private TopicSelectorListener listener;
	public void requestEmojis(TopicSelectorListener listener)
	{
		if (listener != null)
		{
			// A cached list is answered at once on the caller's thread; otherwise the listener
			// replaces any earlier one and hears back later on the main thread.
			if (emojis != null && emojis.size() > 0)
			{
				listener.onEmojisLoaded(emojis);
			}
			else
			{
				loadEmojiPackage(true);
				this.listener = listener;
			}
		}
	}
	
	public void fetchEmojiPackage(String url)
	{
		if (!fetching)
		{
			Log.d("EmojiDataProvider", "startFetchEmojiPackage url:"+url);
			//开始获取，标记状态
			fetching = true;
			PictureTask task = new PictureTask (url, this, false, null, (byte) 0);
			TaskScheduler.getInstance().addTask ((Task) task);
		}
	}
	
	private ArrayList<ExpressionItem> parseConfig(String data)
	{
		ArrayList<ExpressionItem> items = new ArrayList<ExpressionItem>();
		
		if (!TextUtils.isEmpty(data))
		{
			String[] array = data.split(";");

			for (int i = 0; i < array.length; i++)
			{
				// A limit of 3 keeps any ':' after the second one inside the source field.
				String[] kv = array[i].split(":", 3);

				// Entries with fewer than three fields are padded with empty strings, so a bare
				// code still forms an item if its image exists.
				if (kv.length < 3)
				{
					String[] template = new String[] {"", "", ""};

					for (int j = 0; j < kv.length; j++) {
						template[j] = kv[j];
					}

					// Entries are numbered from 1 and the number names the image, so the third
					// entry with code abc looks for 3-abc.png; a missing image skips the entry but
					// keeps later numbering.
					File targetFile = new File(buildEmojiPath(i+1, template[0]));
					if (!targetFile.exists()) {
						continue;
					}

					ExpressionItem.ExpressionStickerItem emojiStickerItem = new ExpressionItem.ExpressionStickerItem(template[0], template[1], template[2], targetFile.getAbsolutePath());
					ExpressionItem item = new ExpressionItem(1, emojiStickerItem);

					Log.d(
							"EmojiDataProvider",
							String.format("parseEmojiConfig [emoji code = %s, name = %s, url = %s, path = %s]",
									template[0], template[1], template[2], buildEmojiPath(i+1, template[0])));

					items.add(item);
				} else {
					File targetFile = new File(buildEmojiPath(i+1, kv[0]));
					if (!targetFile.exists()) {
						continue;
					}

					ExpressionItem.ExpressionStickerItem emojiStickerItem = new ExpressionItem.ExpressionStickerItem(kv[0], kv[1], kv[2], targetFile.getAbsolutePath());
					ExpressionItem item = new ExpressionItem(1, emojiStickerItem);

					Log.d(
							"EmojiDataProvider",
							String.format("parseEmojiConfig [emoji code = %s, name = %s, url = %s, path = %s]",
									kv[0], kv[1], kv[2], buildEmojiPath(i+1, kv[0])));

					items.add(item);
				}
			}
		}
		
		return items;
	}

	private String buildEmojiPath(int position, String code) {
		return this.emojiDir + "/QigeBiaoqing/"+position+"-"+code+".png";
	}
	
	@Override
	public void onTaskCreated(Task task)
	{
		
	}

	@Override
	public void onTaskStarted(Task task)
	{
		
	}

	@Override
	public void onTaskProgress(Task task)
	{
		
	}

	@Override
	public void onTaskCompleted(Task task)
	{
		Log.d("EmojiDataProvider", "onTaskCompleted");
		//获取完成时标记状态
		fetching = false;
		//如果任务是pitureTask
		if (task instanceof PictureTask)
		{
			//取出数据
			byte[] data = ((PictureTask)task).getResponseData();
			//如果数据存在
			if (data != null && data.length > 0)
			{
				Log.d("EmojiDataProvider", "onTaskCompleted length:"+data.length);
				// The old package is removed first. The zip's MD5 is then saved in settings as hex
				// under key_comment_emoji_md5. The stream is rewound to offset 0, where a
				// ByteArrayInputStream's default mark sits, so the unzip reads the whole archive.
				FileUtils.deleteQuietly(emojiDir);
				//重新创建emoji目录
				emojiDir.mkdirs();
				//从数据创建数据流
				ByteArrayInputStream input = new ByteArrayInputStream(data);
				//获取stream的md5码
				byte[] md5 = Md5Utils.getMD5(input);
				//如果md5存在
				if (md5 != null)
				{
					//转换md5值
					String value = ByteUtils.byteToHexString(md5);
					//写到设置
					PublicSettingManager2.getInstance().saveServerGivenClCut("key_comment_emoji_md5", value);
					//打印md5
					Log.d("EmojiDataProvider", "md5:"+value);
				}
				//复位数据流
				input.reset();
				//如果解压成功
				if (ZipUtils.unzip(input, emojiDir, null))
				{
					// Reloads with fetching off, so a package without a config file cannot trigger
					// yet another download.
					Log.d("EmojiDataProvider", "解压成功");
					//从文件读取emoji包
					loadEmojiPackage(false);
				}
				else
				{
					//解压失败
					Log.d("EmojiDataProvider", "解压失败");
				}
			}
			else
			{
				// An empty response leaves the package untouched, and the saved listener is not
				// called.
				Log.d("EmojiDataProvider", "onTaskCompleted 空数据");
			}
		}
	}

	@Override
	public void onTaskFailed(Task task)
	{
		// Failure only clears the flag, so a later requestEmojis can try the download again.
		fetching = false;
	}

	@Override
	public void onTaskExtEvent(Task task)
	{
	}
}
