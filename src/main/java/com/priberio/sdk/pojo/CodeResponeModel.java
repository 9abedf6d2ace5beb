/*
 * Declares an empty class with no fields or methods.
 */
package com.priberio.sdk.pojo;

public class CodeResponeModel {
}
