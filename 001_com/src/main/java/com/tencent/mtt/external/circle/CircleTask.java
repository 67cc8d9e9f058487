/*
 * A circle operation whose work begins when execute() is called.
 */
package com.tencent.mtt.external.circle;

public interface CircleTask {

    void execute();

}
