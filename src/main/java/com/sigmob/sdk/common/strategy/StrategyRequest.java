/*
 * Requests an ad-slot strategy over Volley and turns the reply into a list of ADStrategy objects
 * for a StrategyCallback. loadStrategy checks the request queue and host reachability, then queues
 * a POST. getBody encodes a protobuf BidRequest from freshly built app, device, network and
 * ad-slot builders. parseNetworkResponse decodes the binary reply into StrategyResponseV4 and
 * stores its uid before deliverResponse runs. deliverResponse joins the waterfall's element ids
 * against the response's elements, apps and channels, and reports one strategy per resolved
 * element. loadDefaultStrategy skips the network and reports a single built-in strategy instead.
 */
package com.sigmob.sdk.common.strategy;

import android.text.TextUtils;

import com.sigmob.logger.SigmobLog;
import com.sigmob.sdk.common.ClientMetadata;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.sdk.common.models.ModelBuilderCreator;
import com.sigmob.sdk.common.models.sigdsp.pb.AdSlot;
import com.sigmob.sdk.common.models.sigdsp.pb.App;
import com.sigmob.sdk.common.models.sigdsp.pb.BidRequest;
import com.sigmob.sdk.common.models.sigdsp.pb.Device;
import com.sigmob.sdk.common.models.sigdsp.pb.DeviceId;
import com.sigmob.sdk.common.models.sigdsp.pb.Network;
import com.sigmob.sdk.common.models.ssp.pb.MediationApp;
import com.sigmob.sdk.common.models.ssp.pb.MediationChannel;
import com.sigmob.sdk.common.models.ssp.pb.MediationElement;
import com.sigmob.sdk.common.models.ssp.pb.StrategyResponseV4;
import com.sigmob.sdk.common.models.ssp.pb.StrategyWaterFall;
import com.sigmob.sdk.common.utils.Preconditions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyRequest extends SigmobRequest<StrategyResponseV4> {
    private final int adSlotType;
    private final String userId;
    private final String adSlotId;

    private final StrategyCallback callback;

    /**
     * The four builders stay null until prepareRequestBuilders runs from getBody, and they are
     * replaced on every getBody call.
     */
    private AdSlot.Builder adSlotBuilder;
    private App.Builder appBuilder;
    private Device.Builder deviceBuilder;
    private Network.Builder networkBuilder;
    /**
     * Copied into every ADStrategy built from the reply, and sent inverted as the request's
     * disable_mediation flag.
     */
    private boolean mediationEnabled;


    public StrategyRequest(boolean mediationEnabled, String url, int adSlotType, String adSlotId, String userId, StrategyCallback callback) {
        super(url, Method.POST, null);
        Preconditions.NoThrow.checkNotNull(callback);
        this.mediationEnabled = mediationEnabled;
        this.adSlotId = adSlotId;
        this.callback = callback;
        this.adSlotType = adSlotType;
        this.userId = userId;
        //设置请求超时的流程，剩余的重试次，退避乘数
        this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));
        // Each strategy load goes to the network, so Volley never answers it from its cache.
        this.setShouldCache(false);
    }

    /**
     * Setup failures never create a request and are all reported with code 600100: a missing
     * queue, an unreachable host, or any throwable such as a malformed URL.
     */
    public static void loadStrategy(boolean mediationEnabled, String requestUrl, int adSlotType, String adSlotId, String userId, StrategyCallback callback) {

        if (Networking.getRequestQueue() == null) {
            if (callback != null) {
                callback.onErrorResponse(adSlotId, adSlotType, 600100, "RequestQueue is null");
            }
            return;
        }

        try {

            URL url = new URL(requestUrl);

            // Only the host part of the URL is checked. The request is queued only when that host
            // is reported reachable.
            if (Reachability.canConnect(url.getHost())) {
                StrategyRequest request = new StrategyRequest(mediationEnabled, requestUrl, adSlotType, adSlotId, userId, callback);
                Networking.getRequestQueue().add(request);

            } else {
                if (callback != null) {
                    callback.onErrorResponse(adSlotId, adSlotType, 600100, "can't connection server");
                }
            }
        } catch (Throwable e) {

            SigmobLog.e(e.getMessage());
            if (callback != null) {
                callback.onErrorResponse(adSlotId, adSlotType, 600100, "LoadStrategies catch " + e.getMessage());
            }

        }


    }


    /**
     * Builds the fixed fallback strategy without any network call: element id 1, channel id 9, a
     * 3600 expiry and the extra close callback enabled. It is marked as a right object so it
     * passes the same check that deliverResponse applies.
     */
    public static void loadDefaultStrategy(boolean mediationEnabled, String userId, String appId, String appKey, String placementId, int adSlotType, StrategyCallback callback) {


        try {

            List<ADStrategy> strategyList = new ArrayList<>();
            String strategy_id = "strategy_id";
            ADStrategy adStrategy = new ADStrategy(mediationEnabled, userId, adSlotType, placementId, strategy_id, true, 1);
            adStrategy.setElement_id(1);
            adStrategy.setPlacement_id(placementId);
            adStrategy.setAppId(appId);
            adStrategy.setAppKey(appKey);
            adStrategy.addOptions(new HashMap<String, String>());
            adStrategy.setName("sigmob");
            adStrategy.setExpired_time(3600);
            adStrategy.setExtraCloseCallBack(true);
            adStrategy.setChannel_id(9);
            adStrategy.setRightObject(true);
            strategyList.add(adStrategy);

            // Arguments follow the order used in deliverResponse: concurrent count 1,
            // single-channel timeout 15, strategy id "strategy_id", AB flag 1 and AB testing
            // enabled.
            StrategyInfo strategyInfo = new StrategyInfo(1, 15, strategy_id, 1, true);

            if (strategyList.size() > 0) {
                callback.onSuccess(strategyList, strategyInfo, placementId);
            } else {
                callback.onErrorResponse(placementId, adSlotType, 600103, "strategyResponse list is null");
            }

        } catch (Throwable e) {

            SigmobLog.e(e.getMessage());
            if (callback != null) {
                callback.onErrorResponse(placementId, adSlotType, 600100, "LoadStrategies catch " + e.getMessage());
            }

        }


    }


    @Override
    protected Response<StrategyResponseV4> parseNetworkResponse(NetworkResponse response) {
        try {

            StrategyResponseV4 strategyResponseV4 = StrategyResponseV4.ADAPTER.decode(response.data);
            ClientMetadata.getInstance().setUid(strategyResponseV4.uid);

            return Response.success(strategyResponseV4,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable e) {
            return Response.error(new ParseError(e));
        }

    }


    @Override
    public String getBodyContentType() {
        // Matches getBody, which returns raw protobuf bytes rather than form fields.
        return "application/octet-stream";
    }


    @Override
    protected void deliverResponse(StrategyResponseV4 strategyResponseV4) {
        SigmobLog.d("strategy response: " + strategyResponseV4);
        // Without a callback there is no one to tell; the uid is already stored.
        if (callback == null) {
            return;
        }
        try {

            // Only a waterfall with at least one element id is expanded. Anything else falls
            // through to the error branch below.
            if (strategyResponseV4.strategy_waterfall != null && strategyResponseV4.strategy_waterfall.element_ids.size() > 0) {


                StrategyWaterFall strategyWaterFall = strategyResponseV4.strategy_waterfall;
                List<ADStrategy> strategyList = new ArrayList<>();
                for (int i = 0; i < strategyWaterFall.element_ids.size(); i++) {
                    // Each element id gets a new ADStrategy and its own options map, so options
                    // never carry over from one element to the next.
                    ADStrategy adStrategy = new ADStrategy(mediationEnabled, adSlotType, this.adSlotId, strategyResponseV4.strategy_id, strategyResponseV4.enable_ab_test, strategyWaterFall.ab_flag);
                    HashMap<String, String> options = new HashMap<>();
                    int element_id = strategyWaterFall.element_ids.get(i);
                    // Resolves element id to element, then mediation_app_id to app, then
                    // mediation_channel_id to channel. For example, element_ids [7] with element 7
                    // on app 3 and app 3 on channel 9 gives one strategy named after channel 9,
                    // with channel 9's expiry time.
                    if (strategyResponseV4.elements != null && strategyResponseV4.elements.size() > 0) {
                        for (int e = 0; e < strategyResponseV4.elements.size(); e++) {
                            MediationElement mediationElement = strategyResponseV4.elements.get(e);
                            if (element_id == mediationElement.element_id) {
                                adStrategy.setElement_id(element_id);
                                int mediation_app_id = mediationElement.mediation_app_id;
                                Map<String, String> eOptions = mediationElement.options;
                                // Element options go in first and app options are put over them at
                                // 195, so when both use a key the app's value wins.
                                options.putAll(eOptions);
                                // The placement id comes from the element's "placementId" option.
                                // It is null when that key is absent.
                                adStrategy.setPlacement_id(eOptions.get("placementId"));

                                if (strategyResponseV4.apps != null && strategyResponseV4.apps.size() > 0) {
                                    for (int a = 0; a < strategyResponseV4.apps.size(); a++) {
                                        MediationApp mediationApp = strategyResponseV4.apps.get(a);
                                        if (mediation_app_id == mediationApp.app_id) {

                                            int mediation_channel_id = mediationApp.mediation_channel_id;
                                            Map<String, String> appOptions = mediationApp.options;
                                            options.putAll(appOptions);//add mediation_app_id options


                                            // The app's "appId" and "apiKey" options fill the
                                            // strategy's app id and app key.
                                            adStrategy.setAppId(appOptions.get("appId"));
                                            adStrategy.setAppKey(appOptions.get("apiKey"));
                                            adStrategy.addOptions(options);


                                            if (strategyResponseV4.channels != null && strategyResponseV4.channels.size() > 0) {
                                                for (int c = 0; c < strategyResponseV4.channels.size(); c++) {
                                                    MediationChannel mediationChannel = strategyResponseV4.channels.get(c);

                                                    if (mediation_channel_id == mediationChannel.channel_id) {

                                                        adStrategy.setName(mediationChannel.name);
                                                        adStrategy.setExpired_time(mediationChannel.ad_expire_time);
                                                        adStrategy.setExtraCloseCallBack(mediationChannel.enable_extra_close_callback);
                                                        adStrategy.setChannel_id(mediationChannel.channel_id);
                                                        // Marks the strategy as complete only after a
                                                        // channel with the matching id is found. This is the
                                                        // state that isRightObject checks before the
                                                        // strategy is added to the list.
                                                        adStrategy.setRightObject(true);

                                                    }
                                                }
                                            } else {
                                                SigmobLog.e("deliverResponse: strategyResponseV4.channel is null");
                                                continue;
                                            }
                                        }
                                    }
                                } else {
                                    SigmobLog.e("deliverResponse: strategyResponseV4.apps is null");
                                    continue;
                                }

                                continue;
                            }
                        }
                    } else {
                        SigmobLog.e("deliverResponse: strategyResponseV4.elements is null");
                    }

                    if (adStrategy.isRightObject()) {
                        // The list keeps the order of element_ids, which is the waterfall order
                        // handed to the callback.
                        strategyList.add(adStrategy);
                    } else {
                        SigmobLog.e("This adStrategy is not pass: " + adStrategy.toString());
                    }
                }

                // Concurrency and the AB flag come from the waterfall. The timeout, strategy id
                // and AB-test switch come from the top-level response.
                StrategyInfo strategyInfo = new StrategyInfo(strategyResponseV4.strategy_waterfall.concurrent_count, strategyResponseV4.single_channel_timeout, strategyResponseV4.strategy_id, strategyResponseV4.strategy_waterfall.ab_flag, strategyResponseV4.enable_ab_test);


                if (strategyList.size() > 0) {
                    callback.onSuccess(strategyList, strategyInfo, this.adSlotId);
                } else {
                    callback.onErrorResponse(this.adSlotId, this.adSlotType, 600103, "strategyResponse list is null");
                }

            } else {
                // Without a usable waterfall, a code of 0 gives no reason and is mapped to 600103.
                // A nonzero server code and its message are passed through unchanged.
                if (strategyResponseV4.code == 0) {
                    //不能确定是成功还是失败原因
                    callback.onErrorResponse(this.adSlotId, this.adSlotType, 600103, "strategyResponse code 0");
                } else {
                    callback.onErrorResponse(this.adSlotId, this.adSlotType, strategyResponseV4.code, strategyResponseV4.error_message);
                    SigmobLog.e(this.adSlotId + "SigMob adStrategy error " + strategyResponseV4.code);
                }
                return;
            }

        } catch (Throwable e) {

            SigmobLog.e("strategy exception ", e);
            // Any throwable while the strategies are being joined becomes a single 600103 error,
            // so the callback never receives a partial list.
            callback.onErrorResponse(this.adSlotId, this.adSlotType, 600103, e.getMessage());
        }


    }

    @Override
    public void deliverError(VolleyError error) {
        if (callback != null) {
            callback.onErrorResponse(this.adSlotId, this.adSlotType, 600100, error.getMessage());
        }
    }

    @Override
    public byte[] getBody() {
        this.prepareRequestBuilders();

        BidRequest bidRequest = null;

        try {

            BidRequest.Builder builder = ModelBuilderCreator.createBidRequest();
            builder.app(this.appBuilder.build());
            builder.slots.add(this.adSlotBuilder.build());
            builder.device(this.deviceBuilder.build());


            builder.disable_mediation = true;
            // A fresh builder may have no options map, so one is created before the consent status
            // is put into it.
            if (builder.options == null) {
                builder.options = new HashMap<>();
            }
            builder.options.put("gdpr_consent_status", ClientMetadata.getInstance().getGdprConsentStatus());


            builder.network(this.networkBuilder.build());
            // This assignment decides the value that is sent: enabling mediation sends
            // disable_mediation as false.
            builder.disable_mediation = !this.mediationEnabled;


            bidRequest = builder.build();

        } catch (Throwable e) {
            SigmobLog.e(e.getMessage());
        }


        if (bidRequest == null) {
            SigmobLog.e("builder Ads Post entry fail ");
            return null;
        }

        SigmobLog.d(this.getUrl() + " send strategy request: " + bidRequest.toString());

        return bidRequest.encode();
    }

    /**
     * The ad-slot type is always added. The user id and the slot id are set only when they are
     * non-empty, and otherwise the builders' defaults are left in place.
     */
    private void prepareRequestBuilders() {


        this.appBuilder = ModelBuilderCreator.createApp();
        this.deviceBuilder = ModelBuilderCreator.createDevice();
        DeviceId.Builder did = ModelBuilderCreator.createDeviceId();
        if (!TextUtils.isEmpty(userId)) {
            did.user_id(userId);
        }
        this.deviceBuilder.did(did.build());
        this.networkBuilder = ModelBuilderCreator.createNetwork();
        this.adSlotBuilder = ModelBuilderCreator.createAdSlot();
        this.adSlotBuilder.adslot_type.add(this.adSlotType);

        if (!TextUtils.isEmpty(adSlotId)) {
            this.adSlotBuilder.adslot_id(this.adSlotId);
        }
    }


    /**
     * In both producers shown here, onSuccess receives a non-empty list and onErrorResponse
     * receives the slot id, slot type, a numeric code and a message.
     */
    public interface StrategyCallback {

        void onSuccess(List<ADStrategy> strategyList, StrategyInfo strategyInfo, String adslotId);

        void onErrorResponse(String adSlotId, int adSlotType, int errorCode, String errorMessage);

    }

}
