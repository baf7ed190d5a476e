// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** The parts of an order as IOrderComponents, each acting on the order itself. */
final class OrderComponents {
    private OrderComponents() {
    }

    static class Entry implements IOrderComponent {
        final IOrder order;

        Entry(IOrder order) {
            this.order = order;
        }

        @Override
        public IEngine.OrderCommand getOrderCommand() {
            return order.getOrderCommand();
        }

        @Override
        public double getAmount() {
            return order.getAmount();
        }

        @Override
        public long getGoodTillTime() {
            return order.getGoodTillTime();
        }

        @Override
        public String getComment() {
            return order.getComment();
        }

        /** Cancels the pending order. */
        @Override
        public void cancel() throws JFException {
            order.close();
        }

        @Override
        public IMessage waitForUpdate(long timeoutMillis) throws JFException {
            return order.waitForUpdate(timeoutMillis);
        }
    }

    static final class StopLoss extends Entry implements IStopLossOrder {
        StopLoss(IOrder order) {
            super(order);
        }

        /** A stop that closes the position: sell stop for a long order, buy stop for a short one. */
        @Override
        public IEngine.OrderCommand getOrderCommand() {
            return order.isLong() ? IEngine.OrderCommand.SELLSTOP : IEngine.OrderCommand.BUYSTOP;
        }

        /** Removes the stop loss; the order stays. */
        @Override
        public void cancel() throws JFException {
            order.setStopLossPrice(0);
        }
    }

    static final class TakeProfit extends Entry implements ITakeProfitOrder {
        TakeProfit(IOrder order) {
            super(order);
        }

        /** A limit that closes the position: sell limit for a long order, buy limit for a short one. */
        @Override
        public IEngine.OrderCommand getOrderCommand() {
            return order.isLong() ? IEngine.OrderCommand.SELLLIMIT : IEngine.OrderCommand.BUYLIMIT;
        }

        /** Removes the take profit; the order stays. */
        @Override
        public void cancel() throws JFException {
            order.setTakeProfitPrice(0);
        }
    }
}
