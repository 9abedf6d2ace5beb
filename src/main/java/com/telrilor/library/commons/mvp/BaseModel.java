/*
 * Empty interface with no methods, usable as a common model type.
 */
package com.telrilor.library.commons.mvp;

public interface BaseModel {
}
