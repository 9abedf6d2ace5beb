/*
 * Base class for tracking tasks kept in a priority queue. compareTo puts higher-priority tasks
 * first and, within one priority, lower sequence numbers first, so tasks of equal priority run in
 * the order they were added.
 */
package com.telrilor.library.commons.dot.task;

/**
 * 埋点任务基类：按优先级排序，同优先级按加入顺序执行
 */
public abstract class BasicTask implements ITask {

    private Priority priority = Priority.DEFAULT;

    private int sequence;

    @Override
    public abstract void execute();

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 优先级高的排在前面，相同时序号小的在前
     */
    @Override
    public int compareTo(ITask another) {
        Priority me = getPriority();
        Priority it = another.getPriority();
        // A larger Priority ordinal sorts first. For example, if this task has ordinal 2 and the
        // other has 0, the result is 0 - 2 = -2, so this task runs first.
        return me == it ? getSequence() - another.getSequence() : it.ordinal() - me.ordinal();
    }
}
