// Stand-in for the IDE: a task run under a progress display, written from the plug-in's calls.
package com.m7.wide;

public interface RunnableWithProgress {
    void run(ITaskProgress progress);
}
