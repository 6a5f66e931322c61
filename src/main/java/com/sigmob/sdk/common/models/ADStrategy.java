/*
 * Holds one waterfall entry as a mutable value. The seven constructor fields fix the request
 * context (slot, strategy, A/B group) and never change afterwards. The setters fill in the channel
 * details later, one call each. Nothing is validated, so any field left unset keeps its Java
 * default (null, 0 or false). toString lists every field in a fixed order, and the tests match on
 * that text, so reordering or renaming its parts breaks their assertions.
 */
package com.sigmob.sdk.common.models;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of an ad slot's strategy waterfall: the channel to ask and the ids it needs.
 */
public class ADStrategy {
    private final boolean mediationEnabled;
    private final String userId;
    private final int adSlotType;
    private final String adSlotId;
    private final String strategy_id;
    private final boolean enable_ab_test;
    private final int ab_flag;

    private int element_id;
    private String placement_id;
    private String appId;
    private String appKey;
    /**
     * Final and owned here: addOptions merges into it with putAll, so a key given twice keeps the
     * later value, and the caller's map is copied in, not kept.
     */
    private final Map<String, String> options = new HashMap<>();
    private String name;
    private int expired_time;
    private boolean extraCloseCallBack;
    private int channel_id;
    private boolean rightObject;

    public ADStrategy(boolean mediationEnabled, String userId, int adSlotType, String adSlotId, String strategy_id, boolean enable_ab_test, int ab_flag) {
        this.mediationEnabled = mediationEnabled;
        this.userId = userId;
        this.adSlotType = adSlotType;
        this.adSlotId = adSlotId;
        this.strategy_id = strategy_id;
        this.enable_ab_test = enable_ab_test;
        this.ab_flag = ab_flag;
    }

    public ADStrategy(boolean mediationEnabled, int adSlotType, String adSlotId, String strategy_id, boolean enable_ab_test, int ab_flag) {
        // Delegates with a null userId, which toString then prints as "userId=null".
        this(mediationEnabled, null, adSlotType, adSlotId, strategy_id, enable_ab_test, ab_flag);
    }

    public void setElement_id(int element_id) {
        this.element_id = element_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * A null map makes putAll throw NullPointerException.
     */
    public void addOptions(Map<String, String> options) {
        this.options.putAll(options);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpired_time(int expired_time) {
        this.expired_time = expired_time;
    }

    public void setExtraCloseCallBack(boolean extraCloseCallBack) {
        this.extraCloseCallBack = extraCloseCallBack;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setRightObject(boolean rightObject) {
        this.rightObject = rightObject;
    }

    public boolean isRightObject() {
        return rightObject;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as "null" and the options map in HashMap order, which
        // is not fixed, so tests should match single entries rather than the whole map.
        return "ADStrategy{mediationEnabled=" + mediationEnabled + ", userId=" + userId + ", adSlotType=" + adSlotType
                + ", adSlotId=" + adSlotId + ", strategy_id=" + strategy_id + ", enable_ab_test=" + enable_ab_test
                + ", ab_flag=" + ab_flag + ", element_id=" + element_id + ", placement_id=" + placement_id
                + ", appId=" + appId + ", appKey=" + appKey + ", options=" + options + ", name=" + name
                + ", expired_time=" + expired_time + ", extraCloseCallBack=" + extraCloseCallBack
                + ", channel_id=" + channel_id + ", rightObject=" + rightObject + "}";
    }
}
