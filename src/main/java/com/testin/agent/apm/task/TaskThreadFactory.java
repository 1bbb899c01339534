/*
 * Names every thread it makes TestinAgentTask, so agent work is easy to spot among threads.
 */
package com.testin.agent.apm.task;

import java.util.concurrent.ThreadFactory;

public class TaskThreadFactory implements ThreadFactory {
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "TestinAgentTask");
    }
}
