/*
 * Declares a routed provider contract that lists runtime environments, switches to one with an
 * optional force flag, and reads the selected one.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

public interface RunnEvnChrooseService extends IProvider{


    List<String> getEvnList();

    /**
     * 运行环境切换
     */
    void chrooseEvn(String evn, boolean isForce);

    String selectEvnStr();

}
