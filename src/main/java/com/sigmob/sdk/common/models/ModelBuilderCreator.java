/*
 * Factory for fresh message builders for the parts of a bid request; each call returns a new
 * builder, so callers never share one. Only the device-id builder comes pre-filled, reading the
 * uid held by the ClientMetadata singleton at call time, so a uid stored later is not seen by a
 * builder already made.
 */
package com.sigmob.sdk.common.models;

import com.sigmob.sdk.common.ClientMetadata;
import com.sigmob.sdk.common.models.sigdsp.pb.AdSlot;
import com.sigmob.sdk.common.models.sigdsp.pb.App;
import com.sigmob.sdk.common.models.sigdsp.pb.BidRequest;
import com.sigmob.sdk.common.models.sigdsp.pb.Device;
import com.sigmob.sdk.common.models.sigdsp.pb.DeviceId;
import com.sigmob.sdk.common.models.sigdsp.pb.Network;

/**
 * Gives a new builder for each part of a bid request.
 */
public class ModelBuilderCreator {

    public static BidRequest.Builder createBidRequest() {
        return new BidRequest.Builder();
    }

    public static App.Builder createApp() {
        return new App.Builder();
    }

    public static Device.Builder createDevice() {
        return new Device.Builder();
    }

    /**
     * Carries the uid the server handed out last.
     */
    public static DeviceId.Builder createDeviceId() {
        return new DeviceId.Builder().uid(ClientMetadata.getInstance().getUid());
    }

    public static Network.Builder createNetwork() {
        return new Network.Builder();
    }

    public static AdSlot.Builder createAdSlot() {
        return new AdSlot.Builder();
    }
}
