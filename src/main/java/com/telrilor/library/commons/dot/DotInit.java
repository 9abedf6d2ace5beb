/*
 * Task that DotServiceImpl.init queues to send the first tracking event. It fills a UbtInitData
 * with device, OS, network, channel and carrier details and the current time. It then sets that
 * data as the init parameters on the UbtEvent instance, with an empty first argument and
 * UbtEvent.bt_init, and passes the event to the routed DotService.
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
import com.telrilor.library.utils.NetUtils;
import com.telrilor.library.utils.OsUtils;

public class DotInit extends BasicTask {
    @Override
    public void execute() {
          try {
              DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
          if (dotService!=null){

            // The result is unused; the call only makes sure the instance exists before it is used
            // below.
            UbtEvent.getInstance();

            UbtInitData initialDataBean=new UbtInitData();

             // If a lookup throws, the fields filled before it keep their values, the later ones
             // stay unset, and the event is still sent.
             try {
                 initialDataBean.ip = NetUtils.getIPAddress(true);
                 initialDataBean.mac = DeviceUtils.getMACAddress();
                 initialDataBean.bp = "";
                 initialDataBean.pb =Build. MANUFACTURER;
                 initialDataBean.pm = Build.BOARD;
                 initialDataBean.mno=OsUtils.getPhotoNumber();
                 initialDataBean.osv = OsUtils.getSystemVersion();
                 initialDataBean.net = NetUtils.getNetworkType();
                 initialDataBean.dcha = RunningEnv.getPlatformChannel();
                 initialDataBean.pc=NetUtils.getOperator();
                 initialDataBean.ot = System.currentTimeMillis()+"";

             }catch (Exception e){
                 e.printStackTrace();
             }
             // 发送初始化埋点
             UbtEvent.getInstance().setInitParams("", UbtEvent.bt_init, initialDataBean);
             dotService.commonDotEvent(UbtEvent.getInstance());

          }

          }catch (Exception e){
              e.printStackTrace();
          }
    }

}
