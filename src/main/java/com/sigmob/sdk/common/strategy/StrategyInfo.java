package com.sigmob.sdk.common.strategy;

/**
 * How a strategy's waterfall is to be run: how many channels at once, how long each may take, and
 * which strategy and A/B group it is.
 */
public class StrategyInfo {
    public final int concurrentCount;
    public final int singleChannelTimeout;
    public final String strategyId;
    public final int abFlag;
    public final boolean enableAbTest;

    public StrategyInfo(int concurrentCount, int singleChannelTimeout, String strategyId, int abFlag, boolean enableAbTest) {
        this.concurrentCount = concurrentCount;
        this.singleChannelTimeout = singleChannelTimeout;
        this.strategyId = strategyId;
        this.abFlag = abFlag;
        this.enableAbTest = enableAbTest;
    }
}
