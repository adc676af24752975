/*
 * Interface with two callbacks that take no arguments and return nothing.
 */
package com.welverel.funnyfakechat.fakevideocall.listener;

public interface ActionListener {
    void onPrimary();

    void onSecondary();
}
