/*
 * Task that carries one crash description. When it runs, it collects device, OS, network, channel
 * and time details into a UbtInitData. It then attaches the description to the event object
 * returned by UbtEvent.getInstance() and passes that event to the DotService found through the
 * router. Unlike DotInit, it leaves the pc field unset.
 */
package com.telrilor.library.commons.dot;

import android.os.Build;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtInitData;
import com.telrilor.library.commons.dot.task.BasicTask;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.utils.DeviceUtils;
import com.telrilor.library.utils.LogUtilsLib;
import com.telrilor.library.utils.NetUtils;
import com.telrilor.library.utils.OsUtils;

public class CrashEvent extends BasicTask {
    /**
     * Set once in the constructor and read only when execute runs.
     */
    public String crashDetail;

    public CrashEvent(String carshDetail) {
        this.crashDetail = carshDetail;
    }

    /**
     * Sends a device snapshot and the crash description as type "17", named "crash", through the
     * routed DotService. Any exception is printed and swallowed, so the task never throws.
     */
    @Override
    public void execute() {
        try {
            DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
            // When the route resolves to no service, nothing is built or sent.
            if (dotService != null) {

                UbtEvent initEvent = UbtEvent.getInstance();

                UbtInitData initialDataBean = new UbtInitData();
                initialDataBean.ip = NetUtils.getIPAddress(true);
                initialDataBean.mac = DeviceUtils.getMACAddress() ;
                // bp is always sent as an empty string.
                initialDataBean.bp = "";
                initialDataBean.pb = Build.MANUFACTURER;
                initialDataBean.pm = Build.BOARD;
                initialDataBean.mno = OsUtils.getPhotoNumber();
                initialDataBean.osv = OsUtils.getSystemVersion();
                initialDataBean.net = NetUtils.getNetworkType();
                initialDataBean.dcha = RunningEnv.getPlatformChannel();
                // ot is the current time in milliseconds as a decimal string.
                initialDataBean.ot = System.currentTimeMillis() + "";
                LogUtilsLib.e("CrashEvent", ":::" + this.crashDetail + ":::" + initEvent);
                // The description goes out as the event's extra information.
                initEvent.inf = this.crashDetail;
                initEvent.setInitParams("17", "crash", initialDataBean);
                dotService.commonDotEvent(initEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
