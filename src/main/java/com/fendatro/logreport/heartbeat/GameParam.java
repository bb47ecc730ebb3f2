/*
 * Gathers device details from DeviceUtil into a string map once, in the constructor, and hands out
 * that same map on every getGameParams call. Values such as network_type and remain_memory are
 * therefore snapshots from construction time, and a caller that edits the returned map changes
 * what every later caller sees.
 */
package com.fendatro.logreport.heartbeat;

import com.fendatro.reporter.DeviceUtil;
import com.fendatro.reporter.IGameParam;

import java.util.HashMap;

/**
 * 设备信息组成的游戏参数，上报模块初始化后创建
 */
public class GameParam implements IGameParam {

    private final HashMap<String, String> params = new HashMap<>();

    public GameParam() {
        params.put("os", DeviceUtil.getOs());
        params.put("uuid", DeviceUtil.getUUID());
        params.put("device_brand", DeviceUtil.getDeviceBrand());
        params.put("device_model", DeviceUtil.getDeviceModel());
        params.put("system_version", DeviceUtil.getSystemVersion());
        params.put("app_version_code", DeviceUtil.getAppVersionCode());
        params.put("app_version_name", DeviceUtil.getAppVersionName());
        params.put("resolution", DeviceUtil.getResolution());
        params.put("network_type", DeviceUtil.getNetWordType());
        params.put("cpu_count", DeviceUtil.getCpuCount() + "");
        params.put("memory", DeviceUtil.getMemoy());
        params.put("remain_memory", DeviceUtil.getRemainMemory());
    }

    @Override
    public HashMap<String, String> getGameParams() {
        return params;
    }
}
