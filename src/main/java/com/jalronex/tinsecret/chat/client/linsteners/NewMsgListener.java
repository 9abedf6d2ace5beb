/*
 * Declares an empty class with no fields or methods.
 */
package com.jalronex.tinsecret.chat.client.linsteners;

public class NewMsgListener  {
}
