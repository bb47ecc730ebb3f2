/*
 * BusObserver calls onDataArrived with each upload's response body or exception text.
 */
package com.fendatro.reporter.observer;

/**
 * 上传结果监听
 */
public interface IReportObserver {
    void onDataArrived(String result);
}
