/*
 * Has one String method, so a method reference such as GameActivity's answers::add can implement
 * it.
 */
package com.fendatro.logreport;

/**
 * 上报结果回调给游戏
 */
public interface IReportObserver {
    void onDataBack(String result);
}
