/*
 * Runs the strategy loading path end to end and prints it. It first sends a request to a local
 * StrategyServer that answers with the test waterfall, and prints the decoded request the server
 * got. It then builds the local default strategy. It reuses the helpers of StrategyRequestTest, so
 * it shares their looper waiting and expectations.
 */
package com.sigmob.sdk.common.strategy;

import com.sigmob.sdk.common.models.ADStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loads a strategy from the strategy server stand-in, then the local default one, and prints both.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyRequestExample {

    @Test
    public void run() throws Exception {
        StrategyServer server = new StrategyServer();
        server.answer(StrategyRequestTest.waterfallResponse());
        print(StrategyRequestTest.load(false, server.url(), 5, "slot-1", "user-1"));
        System.out.println("the server got: " + server.lastRequest());
        server.stop();

        StrategyRequestTest.Result result = new StrategyRequestTest.Result();
        // The result is printed without waiting on the looper, because the test class shows that
        // this callback fires before the call returns.
        StrategyRequest.loadDefaultStrategy(true, "user-1", "app-1", "key-1", "place-1", 2, result);
        print(result);
    }

    private static void print(StrategyRequestTest.Result result) {
        if (result.strategies == null) {
            System.out.println("error " + result.errorCode + ": " + result.errorMessage);
            return;
        }
        for (ADStrategy strategy : result.strategies) {
            System.out.println(strategy);
        }
        StrategyInfo info = result.info;
        System.out.println("StrategyInfo{concurrentCount=" + info.concurrentCount + ", singleChannelTimeout=" + info.singleChannelTimeout
                + ", strategyId=" + info.strategyId + ", abFlag=" + info.abFlag + ", enableAbTest=" + info.enableAbTest + "}");
    }
}
