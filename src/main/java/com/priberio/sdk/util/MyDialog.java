/*
 * A click listener whose private constructor creates an empty list and stores itself as the static
 * instance; onClick has an empty body.
 */
package com.priberio.sdk.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyDialog implements View.OnClickListener {

    private static MyDialog instance = null;
    private List<MyDialog> dialogList = null;

    private MyDialog() {
        dialogList = new ArrayList<MyDialog>();
        instance = this;
    }

    @Override
    public void onClick(View v) {

    }
}
