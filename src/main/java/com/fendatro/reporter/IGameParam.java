/*
 * Supplies string key-value game parameters; GameParam fills them from DeviceUtil.
 */
package com.fendatro.reporter;

import java.util.HashMap;

/**
 * 游戏参数
 */
public interface IGameParam {
    HashMap<String, String> getGameParams();
}
