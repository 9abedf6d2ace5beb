/*
 * Contract for a unit of work that carries a priority and a sequence number and can be compared
 * with other tasks.
 */
package com.telrilor.library.commons.dot.task;

public interface ITask extends Comparable<ITask> {

    public void execute();

    public Priority getPriority();

    public void setPriority(Priority priority);

    public int getSequence();

    public void setSequence(int sequence);

}
