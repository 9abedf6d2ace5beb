/*
 * Singleton that runs tracking tasks one at a time on a single daemon thread. add stamps each task
 * with an increasing sequence number and puts it in a priority queue. start launches the worker,
 * which blocks on take and runs tasks in compareTo order until stop interrupts it. Tasks added
 * before start wait in the queue.
 */
package com.telrilor.library.commons.dot.task;

import com.telrilor.library.utils.LogUtilsLib;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 埋点任务队列：一个后台线程按优先级逐个执行加入的任务
 */
public class TaskPoolManager {

    private static volatile TaskPoolManager instance;

    private final PriorityBlockingQueue<ITask> taskQueue = new PriorityBlockingQueue<>();

    private final AtomicInteger sequence = new AtomicInteger();

    private Thread worker;

    private TaskPoolManager() {
    }

    public static TaskPoolManager getInstance() {
        if (instance == null) {
            synchronized (TaskPoolManager.class) {
                if (instance == null) {
                    instance = new TaskPoolManager();
                }
            }
        }
        return instance;
    }

    public void add(ITask task) {
        if (task == null) {
            return;
        }
        // The sequence must be set before enqueueing, because the queue compares tasks on insert;
        // incrementAndGet gives each task a distinct, increasing number.
        task.setSequence(sequence.incrementAndGet());
        taskQueue.add(task);
    }

    /**
     * 启动执行线程，重复调用无效果
     */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        ITask task = taskQueue.take();
                        task.execute();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends the worker. An exception thrown by a
                        // task is only logged, and the loop moves on to the next task.
                        return;
                    } catch (Exception e) {
                        LogUtilsLib.e("TaskPoolManager", "task failed: " + e);
                    }
                }
            }
        }, "dot-task");
        // As a daemon thread, the worker does not keep the process alive while tasks are still
        // queued.
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
