/*
 * Holds two counters that callers read and set through plain accessors: a display count that
 * starts at 10 and a refresh count that starts at 0. Nothing here checks ranges, so zero or
 * negative values are stored as given.
 */
package cn.com.selberel.efangtong.data;

/**
 * 设置公共的显示数量的类
 * 
 */
public class BaseDate {
  // 设置公共的显示数量
  private int currentnumber = 10;
  private int rfreshTime = 0;

  /**
   * 获得更新次数
   */
  public int getRfreshTime() {
    return rfreshTime;
  }

  /**
   * 设置更新次数
   * 
   * @param rfreshTime
   */
  public void setRfreshTime(int rfreshTime) {
    this.rfreshTime = rfreshTime;
  }

  /**
   * 获得当前显示的数量
   */
  public int getCurrentnumber() {
    return currentnumber;
  }

  /**
   * 设置当前的数量
   * 
   * @param currentnumber
   */
  public void setCurrentnumber(int currentnumber) {
    this.currentnumber = currentnumber;
  }

}
