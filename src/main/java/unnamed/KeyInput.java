/*
 * Keeps global input state in public static fields: bit masks of keys and one pending pointer tap.
 * keyToMask gives each known key its own bit, so a caller can test several keys with one ORed
 * mask. keysPressed holds fresh presses that are meant to be consumed once, and keysHeld holds
 * keys that are still down. wasKeyPressed clears only the fresh bit, consumeKeyPress clears both,
 * and the tap helpers test the pending tap against a rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * 按钮状态管理
 * 处理按键和触摸按钮的输入
 */
public final class KeyInput {
  /**
   * 被按住的按键掩码
   */
  public static int keysHeld = 0;
  /**
   * 新按下、尚未处理的按键掩码
   */
  public static int keysPressed = 0;
  /**
   * 当前触摸按钮的位置
   */
  public static int pointerX, pointerY;
  /**
   * 是否有尚未处理的触摸
   */
  public static boolean tapPending;

  /**
   * 判定是否点击，命中后清除触摸状态
   *
   * @param x 矩形左上角横坐标
   * @param y 矩形左上角纵坐标
   * @param w 矩形宽度
   * @param h 矩形高度
   *
   * @return 是否点击在矩形内部
   */
  public static boolean consumeTapInRect(int x, int y, int w, int h) {
    // Bounds are strict, so a tap on an edge misses: for x = 0 and w = 20, only pointerX 1 to 19
    // counts.
    if ((tapPending) &&
        (pointerX > x) &&
        (pointerX < (x + w)) &&
        (pointerY > y) &&
        (pointerY < (y + h))) {
      tapPending = false;

      return true;
    }
    return false;
  }

  /**
   * 检测是否点击，不清除触摸状态
   */
  public static boolean isTapInRect(int x, int y, int w, int h) {
    if ((tapPending) &&
        pointerX > x &&
        pointerX < x + w &&
        pointerY > y &&
        pointerY < y + h) {
      return true;
    }

    return false;
  }

  /**
   * 将键值映射为自定义的按键掩码
   * 未知键值返回0
   */
  public static int keyToMask(int key) {

    // Unknown codes fall through to 0, and a mask of 0 shares no bit with any key state.
    switch (key) {
      case -7:
        return 65536;

      case -6:
        return 32768;

      case 1:
        return 1024;

      case 2:
        return 4096;

      case 5:
        return 8192;

      case 6:
        return 2048;

      case 8:
        return 16384;

      case 10:
        return 1048576;

      case 11:
        return 2097152;

      // 0
      case Canvas.KEY_NUM0:
        return 1;

      // 1
      case Canvas.KEY_NUM1:
        return 2;
      // 2
      case Canvas.KEY_NUM2:
        return 4;

      // 3
      case Canvas.KEY_NUM3:
        return 8;

      // 4
      case Canvas.KEY_NUM4:
        return 16;

      // 5
      case Canvas.KEY_NUM5:
        return 32;

      // 6
      case Canvas.KEY_NUM6:
        return 64;

      // 7
      case Canvas.KEY_NUM7:
        return 128;

      // 8
      case Canvas.KEY_NUM8:
        return 256;

      // 9
      case Canvas.KEY_NUM9:
        return 512;

      // *
      case 42:
        return 262144;

      // #
      case 35:
        return 524288;
    }

    return 0;
  }

  /**
   * 检测按键是否被按下或仍被按住
   * 新按下的状态会被清除，按住的状态保留
   */
  public static boolean wasKeyPressed(int mask) {
    //新按下的按键，清除后返回
    if ((keysPressed & mask) != 0) {
      keysPressed &= (~mask);
      return true;
    }

    //按住不放
    if ((keysHeld & mask) != 0) {
      return true;
    }

    return false;
  }

  /**
   * 处理一次按键
   * 若按键新按下，则同时清除按下与按住的状态
   */
  public static boolean consumeKeyPress(int mask) {
    // With a combined mask such as 1028 (1024 | 4), a fresh press of either key returns true and
    // clears every bit of the mask from both sets.
    if ((keysPressed & mask) != 0) {
      keysPressed &= (~mask);
      keysHeld &= (~mask);
      return true;
    }

    return false;
  }

  /**
   * 清空按键状态
   */
  public static final void clearKeyState() {
    keysPressed = 0;
    keysHeld = 0;
  }
}
