/*
 * The fields ret, msg and id have no accessors, so only reflection-based parsing such as Gson can
 * fill them.
 */
package com.renreria.crash.model;

/**
 * 崩溃上报的回答
 */
public class CrashReportBean {

    private int ret;
    private String msg;
    private int id;
}
