// Stand-in for the IDE: progress of a long task, written from the plug-in's calls.
package com.m7.wide;

public interface ITaskProgress {
    void start(String name, int totalTasks);

    void setMessage(String message);

    void tasksCompleted(int count);
}
