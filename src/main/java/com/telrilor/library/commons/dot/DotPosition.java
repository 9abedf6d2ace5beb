/*
 * Queueable task whose execute body does nothing.
 */
package com.telrilor.library.commons.dot;

import com.telrilor.library.commons.dot.task.BasicTask;

public class DotPosition extends BasicTask {

    @Override
    public void execute() {

    }
}
