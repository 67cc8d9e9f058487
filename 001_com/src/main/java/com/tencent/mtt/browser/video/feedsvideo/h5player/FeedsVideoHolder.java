package com.tencent.mtt.browser.video.feedsvideo.h5player;

public class FeedsVideoHolder {
	private int lastPosition = -1;
	private H5FeedsVideoPlayer player = null;
	
	/**
     * 从holder脱离
     */
	public void detach(H5FeedsVideoPlayer player)
	{		
		// Only the player currently attached may detach; its position is saved so it survives the
		// player reference being cleared.
		if(this.player == player)
		{
			lastPosition = this.player.getCurrentPosition();
			// 分离
			this.player = null;
		}	
	}
	    
	public int getPosition()
	{
		return player == null ? 0 : player.getPlayerPosition();
	}
	
	public int getDuration()
	{
		return player == null ? 0 : player.getPlayerDuration();
	}
	
	public int getCurrentPosition()
	{
		// Returns the position saved at detach when no player is attached (-1 if none was saved),
		// unlike getPosition and getDuration, which return 0.
		return player != null ? player.getCurrentPosition() : lastPosition;
	}
	
	public boolean isPlaying()
	{
		return player != null ? player.isPlaying() : false;
	}
	
	public boolean isInFullScreen()
	{
		return player != null ? player.isInFullScreen() : false;
	}
}
