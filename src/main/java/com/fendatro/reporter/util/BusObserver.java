/*
 * Fans one result string out to every added observer in insertion order; the copy-on-write list
 * lets add run during a notify, an observer added twice is notified twice, and an observer's
 * exception stops the rest.
 */
package com.fendatro.reporter.util;

import com.fendatro.reporter.observer.IReportObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传结果分发
 */
public class BusObserver {

    private final List<IReportObserver> observers = new CopyOnWriteArrayList<>();

    public void add(IReportObserver observer) {
        observers.add(observer);
    }

    public void notifyDataArrived(String result) {
        for (IReportObserver observer : observers) {
            observer.onDataArrived(result);
        }
    }
}
