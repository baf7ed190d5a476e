// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect.strategy;

import com.dalralix.api.strategy.IStrategyResponse;

public final class StrategyResponse<T> implements IStrategyResponse<T> {
    private final T result;
    private final String errorMessage;

    private StrategyResponse(T result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }

    public static <T> StrategyResponse<T> newOkResponse(T result) {
        return new StrategyResponse<>(result, null);
    }

    public static <T> StrategyResponse<T> newErrorResponse(String errorMessage) {
        return new StrategyResponse<>(null, errorMessage);
    }

    public boolean isError() {
        return errorMessage != null;
    }

    @Override
    public String toString() {
        return isError() ? "Error: " + errorMessage : "OK: " + result;
    }
}
