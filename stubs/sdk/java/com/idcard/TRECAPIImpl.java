// Stand-in for the ID-card OCR SDK's engine TRECAPIImpl (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * 识别引擎。TR_StartUP 是引擎的授权（过期）检查：这里没有任何授权文件，所以总是 TR_TIME_OUT。
 * 引擎随 intent extra "engine" 传给扫描界面，所以可序列化。
 */
public class TRECAPIImpl implements Serializable {
    private final EnumMap<TParam, Integer> params = new EnumMap<>(TParam.class);

    public TStatus TR_StartUP() {
        return TStatus.TR_TIME_OUT;
    }

    public TStatus TR_SetParam(TParam param, int value) {
        params.put(param, value);
        return TStatus.TR_OK;
    }

    public TStatus TR_ClearUP() {
        params.clear();
        return TStatus.TR_OK;
    }
}
