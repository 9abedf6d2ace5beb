/*
 * Singleton built on the first getInstance call by the static initializer of the nested holder
 * class. The constructor is private, so INSTANCE is the only instance created here.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.priberio.decode.configuration.Constants;

public class NetworkManager {

    private static final String TAG = "a";

    public static class SingletonHolder {
        public static NetworkManager INSTANCE = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetworkManager() {}

    public void loadContext(){
        Context context = Constants.mContext;
    }

}
