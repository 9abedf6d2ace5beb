/*
 * One-method callback; implementers define what closing the screen means.
 */
package com.jalronex.tinsecret.udesk;

public interface ICloseWindow {
      void  closeActivty();//关闭当前udesk界面，返回上一层
}
