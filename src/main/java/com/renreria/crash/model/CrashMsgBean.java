/*
 * Plain mutable bean whose fields are all strings, filled through setters and saved as JSON. Gson,
 * which JsonUtils uses, maps fields by their declared names, so spellings such as systemVirson and
 * exceptioNname become the JSON keys exactly as written, and renaming a field changes the stored
 * format. Any non-string value has to be converted to text before it is set.
 */
package com.renreria.crash.model;

/**
 * 崩溃时的设备与异常信息，以 JSON 保存
 */
public class CrashMsgBean {

    private String memoryAvailable;
    private String sdAvailable;
    private String storageAvailable;
    /**
     * A seconds count such as OnLineThread.getOnlineTime must be converted first, for example 125L
     * becomes "125".
     */
    private String onlineTime;
    private String api;
    private String cpu;
    private String device;
    private String rom;
    private String frontback;
    /**
     * Stored as text, so a boolean such as HardWareUtils.isRoot has to be turned into "true" or
     * "false" before it is set.
     */
    private String isRoot;
    private String occurTime;
    private String netWorkState;
    private String systemVirson;
    private String exceptioNname;
    private String explain;
    private String stack;
    private String backStack;
    private String threadName;
    /**
     * No getter exists for this field, yet Gson reads fields directly, so a value set here still
     * appears in the JSON output.
     */
    private String exceptionType;

    public String getMemoryAvailable() {
        return memoryAvailable;
    }

    public void setMemoryAvailable(String memoryAvailable) {
        this.memoryAvailable = memoryAvailable;
    }

    public String getSdAvailable() {
        return sdAvailable;
    }

    public void setSdAvailable(String sdAvailable) {
        this.sdAvailable = sdAvailable;
    }

    public String getStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(String storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getFrontback() {
        return frontback;
    }

    public void setFrontback(String frontback) {
        this.frontback = frontback;
    }

    public String getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public String getNetWorkState() {
        return netWorkState;
    }

    public void setNetWorkState(String netWorkState) {
        this.netWorkState = netWorkState;
    }

    public String getSystemVirson() {
        return systemVirson;
    }

    public void setSystemVirson(String systemVirson) {
        this.systemVirson = systemVirson;
    }

    public String getExceptioNname() {
        return exceptioNname;
    }

    public void setExceptioNname(String exceptioNname) {
        this.exceptioNname = exceptioNname;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getBackStack() {
        return backStack;
    }

    public void setBackStack(String backStack) {
        this.backStack = backStack;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }
}
