// Stand-in for the ID-card OCR SDK's CardInfo (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/** 一次识别的结果，作为 intent extra "cardinfo" 传回。 */
public class CardInfo implements Serializable {
    private final EnumMap<TFieldID, String> fields = new EnumMap<>(TFieldID.class);

    public CardInfo(Map<TFieldID, String> fields) {
        this.fields.putAll(fields);
    }

    /** 未识别出的字段返回 null。 */
    public String getFieldString(TFieldID id) {
        return fields.get(id);
    }
}
