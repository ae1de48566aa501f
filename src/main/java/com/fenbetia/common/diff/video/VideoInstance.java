/*
 * Holds playback state in one eagerly created shared instance: title, state code, URL, resume
 * position and cached screen size. Switching away from a previously set URL resets the position.
 * Screen sizes are read only when setScreenW and setScreenH run.
 */
package com.fenbetia.common.diff.video;

import android.text.TextUtils;

import com.fenbetia.common.util.WifiApplication;

public class VideoInstance {

  private static final VideoInstance ourInstance = new VideoInstance();

  private String title;

  /**
   * 当前播放状态
   */
  private int currentState = 0;


  /**
   * 当前播放地址
   */
  private String playUrl;

  /**
   * 当前播放位置
   */
  private int position = 0;


  public static VideoInstance getInstance() {
    return ourInstance;
  }

  private VideoInstance() {

  }


  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {

    this.title = title;
  }

  public int getCurrentState() {
    return currentState;
  }

  public void setCurrentState(int currentState) {
    this.currentState = currentState;
  }

  public String getPlayUrl() {
    return playUrl;
  }

  public void setPlayUrl(String playUrl) {

    // Position resets only when a URL was already set and the new one differs, including null; the
    // first URL keeps any stored position.
    if (!TextUtils.isEmpty(this.playUrl)) {

      if (!this.playUrl.equals(playUrl)) {
        position = 0;
      }

    }

    this.playUrl = playUrl;

  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  private int screenW;

  /**
   * Returns 0 until setScreenW has been called.
   */
  public int getScreenW() {
    return screenW;
  }

  public void setScreenW() {
    this.screenW = Util.getScreenWidth(WifiApplication.getInstance());
  }

  private int screenH;

  public int getScreenH() {
    return screenH;
  }

  public void setScreenH() {
    this.screenH = Util.getScreenHeight(WifiApplication.getInstance());
  }

  public boolean isInPlayingState(){
    // Negative states, 0, 6 and 7 count as not playing; for example, 2 returns true.
    return !(currentState < 0 || currentState == 0 || currentState == 6 || currentState == 7);
  }

  public void clear(){
    currentState = 0;
    playUrl = null;
    position = 0;
    title = null;
  }

}
