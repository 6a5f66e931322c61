/*
 * Tests StrategyRequest.loadStrategy and loadDefaultStrategy under Robolectric. Each test gets a
 * fresh local StrategyServer and sets its answer, then issues a load and pumps the main looper
 * until Result records a callback. Assertions cover both sides: the BidRequest the server decoded,
 * and the ADStrategy list and StrategyInfo handed back, compared through ADStrategy.toString text.
 * The ClientMetadata singleton and the shared request queue persist across tests, so a uid stored
 * by one load is sent by later ones.
 */
package com.sigmob.sdk.common.strategy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.RequestQueue;
import com.sigmob.sdk.common.ClientMetadata;
import com.sigmob.sdk.common.models.ADStrategy;
import com.sigmob.sdk.common.models.sigdsp.pb.BidRequest;
import com.sigmob.sdk.common.models.ssp.pb.MediationApp;
import com.sigmob.sdk.common.models.ssp.pb.MediationChannel;
import com.sigmob.sdk.common.models.ssp.pb.MediationElement;
import com.sigmob.sdk.common.models.ssp.pb.StrategyResponseV4;
import com.sigmob.sdk.common.models.ssp.pb.StrategyWaterFall;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyRequestTest {
    private StrategyServer server;

    @Before
    public void setUp() throws Exception {
        server = new StrategyServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects what reaches the callback. */
    static class Result implements StrategyRequest.StrategyCallback {
        List<ADStrategy> strategies;
        StrategyInfo info;
        String slot;
        int errorCode;
        String errorMessage;
        boolean done;

        @Override
        public void onSuccess(List<ADStrategy> strategyList, StrategyInfo strategyInfo, String adslotId) {
            strategies = strategyList;
            info = strategyInfo;
            slot = adslotId;
            done = true;
        }

        @Override
        public void onErrorResponse(String adSlotId, int adSlotType, int errorCode, String errorMessage) {
            slot = adSlotId;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            done = true;
        }
    }

    /** Volley hands its answer to the main looper, so that looper is run until it has come. */
    static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; if done never turns true the loop just
        // ends and the caller's assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the tasks already posted to the main looper, which is where the response is
            // delivered.
            shadowOf(getMainLooper()).idle();
        }
    }

    static Result load(boolean mediationEnabled, String url, int adSlotType, String adSlotId, String userId) throws InterruptedException {
        Result result = new Result();
        StrategyRequest.loadStrategy(mediationEnabled, url, adSlotType, adSlotId, userId, result);
        runMainLooperUntil(() -> result.done);
        // Fails here when the wait ran out, rather than later on a null field.
        assertTrue("no callback", result.done);
        return result;
    }

    /** With no callback to tell, the queue's own finish is awaited. */
    static void loadWithoutCallback(String url) throws InterruptedException {
        boolean[] finished = new boolean[1];
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished[0] = true;
        Networking.getRequestQueue().addRequestFinishedListener(listener);
        // A null callback: the test expects the load to finish anyway and to store the uid.
        StrategyRequest.loadStrategy(false, url, 5, "slot-1", "u", null);
        runMainLooperUntil(() -> finished[0]);
        Networking.getRequestQueue().removeRequestFinishedListener(listener);
        assertTrue("not finished", finished[0]);
    }

    private static void assertHas(ADStrategy strategy, String... parts) {
        for (String part : parts) {
            // Matches substrings of toString, so the field order in that text matters.
            assertTrue(strategy + " lacks " + part, strategy.toString().contains(part));
        }
    }

    /** Elements 7 and 5 reach channel 9; element 6 names an app that is not there. */
    static StrategyResponseV4 waterfallResponse() {
        // The waterfall order is 7, 6, 5, and with element 6 skipped the expected result is two
        // strategies, 7 then 5.
        StrategyResponseV4.Builder builder = new StrategyResponseV4.Builder()
                .uid("uid-1").strategy_id("s-1").enable_ab_test(true).single_channel_timeout(12)
                .strategy_waterfall(new StrategyWaterFall.Builder().element_ids(Arrays.asList(7, 6, 5)).concurrent_count(2).ab_flag(3).build());
        // Elements, apps and channels are set directly as list fields on the builder. Listing
        // element 5 first shows that the result follows the element_ids order, not the order of
        // this list.
        builder.elements = Arrays.asList(
                new MediationElement.Builder().element_id(5).mediation_app_id(40).options(Map.of("placementId", "p5", "k", "element")).build(),
                new MediationElement.Builder().element_id(6).mediation_app_id(99).options(Map.of("placementId", "p6")).build(),
                new MediationElement.Builder().element_id(7).mediation_app_id(41).options(Map.of("placementId", "p7")).build());
        // App 40 and element 5 both carry option k, and the test expects k=app, the app's value.
        builder.apps = Arrays.asList(
                new MediationApp.Builder().app_id(40).mediation_channel_id(9).options(Map.of("appId", "a40", "apiKey", "key40", "k", "app")).build(),
                new MediationApp.Builder().app_id(41).mediation_channel_id(9).options(Map.of("appId", "a41", "apiKey", "key41")).build());
        builder.channels = Collections.singletonList(
                new MediationChannel.Builder().channel_id(9).name("sigmob").ad_expire_time(600).enable_extra_close_callback(true).build());
        return builder.build();
    }

    @Test
    public void loadStrategy_postsTheSlotAndMapsTheWaterfallInOrder() throws Exception {
        server.answer(waterfallResponse());
        Result result = load(false, server.url(), 5, "slot-1", "user-1");

        BidRequest sent = server.lastRequest();
        // Checks what went out: the slot id, type 5 as a one-entry list, the user id,
        // gdpr_consent_status "0" from the initial value in ClientMetadata, and disable_mediation
        // as the opposite of mediationEnabled=false.
        assertEquals("slot-1", sent.slots.get(0).adslot_id);
        assertEquals(Collections.singletonList(5), sent.slots.get(0).adslot_type);
        assertEquals("user-1", sent.device.did.user_id);
        assertEquals("0", sent.options.get("gdpr_consent_status"));
        assertTrue(sent.disable_mediation);

        assertEquals("slot-1", result.slot);
        assertEquals(2, result.strategies.size());
        // Element 7 maps through app 41 to channel 9, giving appId a41, appKey key41 and the
        // channel's name, expiry 600 and close callback. The shared fields come from the
        // response's strategy id, A/B flag 3 and enable flag.
        assertHas(result.strategies.get(0), "mediationEnabled=false, userId=null, adSlotType=5, adSlotId=slot-1, strategy_id=s-1, enable_ab_test=true, ab_flag=3, "
                + "element_id=7, placement_id=p7, appId=a41, appKey=key41, options={", "name=sigmob, expired_time=600, extraCloseCallBack=true, channel_id=9, rightObject=true");
        assertHas(result.strategies.get(1), "element_id=5, placement_id=p5, appId=a40, appKey=key40", "placementId=p5", "apiKey=key40", "k=app");
        // StrategyInfo takes concurrent count 2 and ab_flag 3 from the waterfall, and the timeout
        // 12 and the strategy id from the top level of the response.
        assertEquals(2, result.info.concurrentCount);
        assertEquals(12, result.info.singleChannelTimeout);
        assertEquals("s-1", result.info.strategyId);
        assertEquals(3, result.info.abFlag);
        assertTrue(result.info.enableAbTest);

        // The uid handed out above goes back with the next request.
        load(true, server.url(), 5, "slot-1", "");
        // Besides the uid, an empty user id goes out as empty, and mediationEnabled=true sends
        // disable_mediation false.
        assertEquals("uid-1", server.lastRequest().device.did.uid);
        assertEquals("", server.lastRequest().device.did.user_id);
        assertFalse(server.lastRequest().disable_mediation);
    }

    @Test
    public void loadStrategy_failsWith600100WhenTheRequestCannotBeMade() throws Exception {
        // An unparseable URL and an unresolvable host both end in code 600100, as does an HTTP 500
        // from the server.
        assertEquals(600100, load(false, "not a url", 5, "slot-1", "u").errorCode);
        assertEquals(600100, load(false, "http://no-such-host.invalid/strategy", 5, "slot-1", "u").errorCode);
        server.fail(500);
        Result result = load(false, server.url(), 5, "slot-1", "u");
        assertEquals(600100, result.errorCode);
        // Even on failure the callback names the requested slot.
        assertEquals("slot-1", result.slot);
    }

    @Test
    public void loadStrategy_withoutACallbackStillKeepsTheUid() throws Exception {
        server.answer(waterfallResponse().newBuilder().uid("uid-2").build());
        loadWithoutCallback(server.url());
        // The uid is read from the singleton, which outlives the test, so this also changes the
        // uid that later tests send.
        assertEquals("uid-2", ClientMetadata.getInstance().getUid());

        server.fail(500);
        // A failed load with no callback must still finish without throwing.
        loadWithoutCallback(server.url());
    }

    @Test
    public void loadStrategy_reportsAResponseWithoutAUsableStrategy() throws Exception {
        server.answer(new StrategyResponseV4.Builder().build());
        // A response with no waterfall yields 600103, while one carrying a code yields that code
        // and its message instead.
        assertEquals(600103, load(false, server.url(), 5, "slot-1", "u").errorCode);

        server.answer(new StrategyResponseV4.Builder().code(500412).error_message("slot closed").build());
        Result result = load(false, server.url(), 5, "slot-1", "u");
        assertEquals(500412, result.errorCode);
        assertEquals("slot closed", result.errorMessage);

        // Element 6's app is missing, so nothing in this waterfall is usable.
        StrategyResponseV4 response = waterfallResponse();
        // Copies the known response and swaps only the element list of its waterfall, keeping
        // everything else.
        server.answer(response.newBuilder().strategy_waterfall(response.strategy_waterfall.newBuilder().element_ids(Collections.singletonList(6)).build()).build());
        assertEquals(600103, load(false, server.url(), 5, "slot-1", "u").errorCode);
    }

    @Test
    public void loadDefaultStrategy_givesTheOneLocalStrategy() {
        Result result = new Result();
        // There is no server and no looper here: the result is read right after the call, so the
        // callback must run before it returns.
        StrategyRequest.loadDefaultStrategy(true, "user-1", "app-1", "key-1", "place-1", 2, result);

        assertEquals("place-1", result.slot);
        assertEquals(1, result.strategies.size());
        // The strategy takes its values from the call arguments, with the placement id serving as
        // both slot id and placement. The remaining fields are fixed values.
        assertHas(result.strategies.get(0), "mediationEnabled=true, userId=user-1, adSlotType=2, adSlotId=place-1, strategy_id=strategy_id, enable_ab_test=true, ab_flag=1, "
                + "element_id=1, placement_id=place-1, appId=app-1, appKey=key-1, options={}, name=sigmob, expired_time=3600, extraCloseCallBack=true, channel_id=9, rightObject=true");
        assertEquals(1, result.info.concurrentCount);
        assertEquals(15, result.info.singleChannelTimeout);
        assertEquals(1, result.info.abFlag);
    }
}
