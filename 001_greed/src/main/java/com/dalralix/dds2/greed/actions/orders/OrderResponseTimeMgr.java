/*
 * Tracks outgoing trading requests and warns the user when the server has not answered within five
 * seconds. regOutgoingMsg stores each order, order group or merge request in a shared cache, keyed
 * by its external system id or order group id. regIncomingMsg removes the entry when a matching
 * order group or notification arrives. A daemon thread scans the cache and, for each entry older
 * than the delay, posts a localized fatal warning on the Swing thread and then asks the server for
 * fresh state through reload. The thread blocks on MUTEX while the cache is empty, so every
 * registration must notify it.
 */
package com.dalralix.dds2.greed.actions.orders;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.connection.GreedTransportClient;
import com.dalralix.dds2.greed.gui.InstrumentAvailabilityManager;
import com.dalralix.dds2.greed.model.AccountStatement;
import com.dalralix.dds2.greed.model.OrderType;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.remotelog.RemoteLogMessageType;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.OrderMessageUtils;
import com.dalralix.dds2.greed.util.ProtocolUtils;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.ddsApi.InitRequestMessage;
import com.dalralix.dds3.transport.msg.ord.MergePositionsMessage;
import com.dalralix.dds3.transport.msg.ord.NotificationMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.AccountState;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.ui.l10n.LocalizationManager;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderResponseTimeMgr {

	private static final Logger LOGGER = LoggerFactory.getLogger(OrderResponseTimeMgr.class);
	
	/**
	 * Created on the first getInstance call, and the constructor starts the checker thread, so
	 * tracking begins once the instance exists.
	 */
	private static volatile OrderResponseTimeMgr instance;
	/**
	 * Wall-clock time of the last reload request. It starts at 0, so the first reload passes the
	 * interval test.
	 */
	private volatile long reloadTime = 0;
	
	/**
	 * Age after which a pending request counts as unanswered. reload uses twice this value (10 s)
	 * as the minimum gap between reloads.
	 */
	private static final long TIME_DELAY_IN_MILLIS = TimeUnit.SECONDS.toMillis(5);
	
    /**
     * Pending requests keyed by message id. Caller threads add and remove entries, and the checker
     * thread scans and prunes them.
     */
    private final OrderResponseCache<String, OrderResponseItem> CACHE = new OrderResponseCache<String, OrderResponseItem>();

    /**
     * Monitor the checker thread waits on while the cache is empty.
     */
    private final Object MUTEX = new Object();

    public static OrderResponseTimeMgr getInstance() {
        if (instance == null) {
            instance = new OrderResponseTimeMgr();
        }
        return instance;
    }

    /**
     * Starts the background checker that turns expired entries into warnings.
     */
    private OrderResponseTimeMgr() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				OrderResponseItem value;
				// infinite loop
				while (true) {
					// One timestamp per pass, so every entry is compared against the same moment.
					// Example: an item registered at t=1000 is checked at t=6001, giving 5001 >
					// 5000, so it warns and is removed. At exactly 6000 it stays until the next
					// pass.
					final long now = System.currentTimeMillis();
					Set<Map.Entry<String, OrderResponseItem>> entrySet = CACHE.entrySet();
					Iterator<Map.Entry<String, OrderResponseItem>> iterator = entrySet.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, OrderResponseItem> entry = iterator.next();
						value = entry.getValue();
						if ((now - value.time) > TIME_DELAY_IN_MILLIS) {
							// popUpErrorMsg only schedules work on the event thread, so building
							// the warning does not hold up the scan.
							popUpErrorMsg(value.message);
							// Removing the entry through the iterator means each expired request
							// warns once.
							iterator.remove();
						}
					}

					// wait for new message
					boolean waited = false;
					synchronized (MUTEX) {
						// regOutgoingMsg puts before it takes MUTEX to notify, so an entry added
						// after this emptiness check still wakes the wait.
						if (CACHE.isEmpty()) {
							waited = true;
							try {
								// Interrupts are ignored and the loop simply rescans.
								MUTEX.wait();
							} catch (InterruptedException e) {
							}
						}
					}

					// While entries remain, the cache is polled every 100 ms, so expiry is noticed
					// within about 100 ms past the five-second mark.
					if (!waited) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};

		// Daemon thread, so it does not keep the JVM alive; it also runs at minimum priority.
		Thread t = new Thread(task, "OrderResponseDelayChecker");
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
    }

    /**
     * Registers a request for response tracking. Null messages, accounts in DISABLED or BLOCKED
     * state, disallowed instruments and messages without a usable id are all skipped. Tracked
     * entries are removed by regIncomingMsg or expire into a warning.
     */
    public void regOutgoingMsg(final ProtocolMessage protocolMessage) {
        if (protocolMessage == null) {
        	return;
		}
        
        AccountInfoMessage accountInfo = ((AccountStatement)GreedContext.get("accountStatement")).getLastAccountState();
        if (AccountState.DISABLED == accountInfo.getState() || AccountState.BLOCKED == accountInfo.getState()){
        	LOGGER.debug(" Account is " + accountInfo.getState() + ". Skip tracking response time.");
        	return;
        }
        
        // Merge messages carry no instrument and yield null here, which isInstrumentAllowed
        // accepts.
        String instrument = getInstrument(protocolMessage);
        if (!isInstrumentAllowed(instrument)){
        	LOGGER.debug(" Instrument {} is not allowed.", instrument);
        	return;
        }

        String messageId = getMessageId(protocolMessage);
        if (!StringUtils.isBlank(messageId)) {
			CACHE.put(messageId, new OrderResponseItem(protocolMessage));
			// Wakes the checker if it is waiting on an empty cache.
			synchronized (MUTEX) {
				MUTEX.notifyAll();
			}
        	LOGGER.debug(" Outgoing order registred: " + messageId);
        }
    }
    
	/**
	 * Returns order instrument (or null).
	 */
	private String getInstrument(ProtocolMessage protocolMessage) {
		String instrument = null;

		if (protocolMessage instanceof OrderMessage) {

			OrderMessage order = (OrderMessage) protocolMessage;
			instrument = order.getInstrument();

		} else if (protocolMessage instanceof OrderGroupMessage) {

			OrderGroupMessage orderGroupMessage = (OrderGroupMessage) protocolMessage;
			instrument = orderGroupMessage.getInstrument();
		}

		return instrument;
	}
    
	/**
	 * Checks if instrument is allowed.
	 */
	private boolean isInstrumentAllowed(String instrument) {
		// A null instrument means the message has none to check, so it is tracked.
		if (instrument != null) {
			return InstrumentAvailabilityManager.getInstance().isAllowed(instrument);
		}
		return true;
	}

	/**
	 * Orders and groups prefer the external system id and fall back to the order group id; merges
	 * use only the external id. Any other message type yields null, which regOutgoingMsg skips.
	 * These keys must match what regIncomingMsg removes.
	 */
	private String getMessageId(ProtocolMessage protocolMessage) {
		String messageId = null;

		if (protocolMessage instanceof OrderMessage) {

			OrderMessage order = (OrderMessage) protocolMessage;
            messageId = order.getExternalSysId() != null ? order.getExternalSysId() : order.getOrderGroupId();

		} else if (protocolMessage instanceof MergePositionsMessage) {

			MergePositionsMessage mergePositionsMessage = (MergePositionsMessage) protocolMessage;
			messageId = mergePositionsMessage.getExternalSysId();

		} else if (protocolMessage instanceof OrderGroupMessage) {

			OrderGroupMessage orderGroupMessage = (OrderGroupMessage) protocolMessage;
            messageId = orderGroupMessage.getExternalSysId() != null ? orderGroupMessage.getExternalSysId() : orderGroupMessage.getOrderGroupId();
		}

		return messageId;
	}
    
    /**
     * Removes both ids of the group and of each contained order, because the request may have been
     * keyed by either one.
     */
    public void regIncomingMsg(OrderGroupMessage orderGroup){
    	if (orderGroup == null){
    		return;
    	}
    	CACHE.remove(orderGroup.getExternalSysId());
    	CACHE.remove(orderGroup.getOrderGroupId());
    	for (OrderMessage orderMessage : orderGroup.getOrders()) {
			CACHE.remove(orderMessage.getExternalSysId());
			CACHE.remove(orderMessage.getOrderGroupId());
		}
    	LOGGER.debug(" Recieved message from a server for the order: " + orderGroup.getOrderGroupId());
    }
    
    public void regIncomingMsg(NotificationMessage notificationMessage){
    	if (notificationMessage == null){
    		return;
    	}
    	// SYSTEM_UNAVAILABLE clears every pending request, so none of them later produces a
    	// no-response warning.
    	if (ObjectUtils.isEqual(notificationMessage.getCode(), NotificationMessageCode.SYSTEM_UNAVAILABLE)) {
    		CACHE.clear();
    	} else {
	    	// Tries the external id, group id and order id, since the pending entry may be keyed
	    	// by any of them.
	    	CACHE.remove(notificationMessage.getExternalSysId());
	    	CACHE.remove(notificationMessage.getOrderGroupId());
	    	CACHE.remove(notificationMessage.getOrderId());
    	}
    	LOGGER.debug(" Recieved request incoming notification from a server: " + notificationMessage);
    }
    
    /**
     * Builds the no-response warning on the event thread and finishes with a throttled reload.
     */
    private void popUpErrorMsg(final ProtocolMessage protocolMessage) {
		if (protocolMessage == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				if (protocolMessage instanceof OrderMessage || protocolMessage instanceof OrderGroupMessage) {

					OrderMessage order = null;
					OrderMessage stopLossOrder = null;
					OrderMessage takeProfitOrder = null;

					if (protocolMessage instanceof OrderMessage) {

						order = (OrderMessage) protocolMessage;

					} else {

						OrderGroupMessage orderGroupMessage = (OrderGroupMessage) protocolMessage;

						// For groups the warning describes the opening order. Stop-loss and
						// take-profit orders only add extra lines in the open-order branch.
						order = ProtocolUtils.getOpeningOrder(orderGroupMessage);
						stopLossOrder = ProtocolUtils.getStopLossOrder(orderGroupMessage);
						takeProfitOrder = ProtocolUtils.getTakeProfitOrder(orderGroupMessage);
					}
					
					// Returning here exits run before reload, so nothing is posted and no reload
					// is requested.
					if (order == null){
						LOGGER.warn("Cannot find opening order");
						return;
					}
					
					OrderState state = order.getState();
					OrderDirection orderDirection = order.getDirection();
					
					String orderType;
					String orderTypeEn = null;
					
					//customize message (SL, TP or Order cancellation)
					if (order.isStopLoss()){
						
						orderType = OrderType.STOP_LOSS.toString();
						orderTypeEn = OrderType.STOP_LOSS.toString(LocalizationManager.Language.ENGLISH);
						
					} else if (order.isTakeProfit()){

						orderType = OrderType.TAKE_PROFIT.toString();
						orderTypeEn = OrderType.TAKE_PROFIT.toString(LocalizationManager.Language.ENGLISH);

					} else if (OrderState.CANCELLED == state){
						
						orderType = LocalizationManager.getText("warning.order.cancelling");
						orderTypeEn = LocalizationManager.getTextForLang(LocalizationManager.Language.ENGLISH, "warning.order.cancelling");
						
					} else {
						orderType = orderDirection.toString();
					}
					
					// Direction text has no separate English form here, so the same string serves
					// both messages.
					if (orderTypeEn == null){
						orderTypeEn = orderType;
					}
					
					BigDecimal amount = order.getAmount();
					Instrument instrument = Instrument.fromString(order.getInstrument());
					
					String amountString = "";
					
					// Without an amount the amount text stays empty in every template.
					if (amount != null) {
						//price amount info
						amountString = OrderMessageUtils.getAmountPreviewInfoValue(order);
					}
					
					String fatalMessage;
					String fatalMessageEn;

					// An uncancelled OPEN order gets one line per group part, joined with <br/>
					// and wrapped in the open-order template. The SL and TP lines reuse the
					// opening order's amount and have an empty side.
					if (OrderDirection.OPEN.equals(orderDirection) && state != OrderState.CANCELLED){
						
						//open order with sl and tp
						StringBuilder enWarningArgument = new StringBuilder();
						StringBuilder localizedWarningArgument = new StringBuilder();
						
						String orderKey = "warning.open.order";
						// The template suffix follows the instrument kind: contract for CFDs, unit
						// for metals, plain otherwise.
						if (InstrumentUtils.isCfd(instrument)){
							orderKey = "warning.open.order.contract";
						} else if (InstrumentUtils.isMetal(instrument)){
							orderKey = "warning.open.order.unit";
						}
						
						String enOrderWarning = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, orderKey, orderTypeEn, order.getSide(), amountString, order.getInstrument());
						enWarningArgument.append(enOrderWarning);
						
						String localizedOrderWarning = LocalizationManager.getTextWithArguments(orderKey, orderType, order.getSide(), amountString, order.getInstrument());
						localizedWarningArgument.append(localizedOrderWarning);
						
						if (stopLossOrder != null){
							String enSlWarning = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, orderKey, OrderType.STOP_LOSS.toString(LocalizationManager.Language.ENGLISH), "", amountString, order.getInstrument());
							enWarningArgument.append("<br/>").append(enSlWarning);
							
							String localizedSlWarning = LocalizationManager.getTextWithArguments(orderKey, OrderType.STOP_LOSS.toString(), "", amountString, order.getInstrument());
							localizedWarningArgument.append("<br/>").append(localizedSlWarning);
						}
						if (takeProfitOrder != null){
							String enTpWarning = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, orderKey, OrderType.TAKE_PROFIT.toString(LocalizationManager.Language.ENGLISH), "", amountString, order.getInstrument());
							enWarningArgument.append("<br/>").append(enTpWarning);
							
							String localizedTpWarning = LocalizationManager.getTextWithArguments(orderKey, OrderType.TAKE_PROFIT.toString(), "", amountString, order.getInstrument());
							localizedWarningArgument.append("<br/>").append(localizedTpWarning);
						}
						
						String key = "warning.no.response.on.open.order";
						fatalMessageEn = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, key, enWarningArgument.toString());
						fatalMessage = LocalizationManager.getTextWithArguments(key, localizedWarningArgument.toString());
						
					} else {
						
						//normal message for any order 
						String key = "warning.no.response.on.order";
						if (InstrumentUtils.isCfd(instrument)){
							key = "warning.no.response.on.order.contract";
						} else if (InstrumentUtils.isMetal(instrument)){
							key = "warning.no.response.on.order.unit";
						}

						// Other orders name the affected position through its order group id.
						String enPositionArg = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, "warning.position.id", order.getOrderGroupId());
						fatalMessageEn = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, key, orderTypeEn, order.getSide(), amountString, order.getInstrument(), enPositionArg);
						
						String localizedPositionArg = LocalizationManager.getTextWithArguments("warning.position.id", order.getOrderGroupId());
						fatalMessage = LocalizationManager.getTextWithArguments(key, orderType, order.getSide(), amountString, order.getInstrument(), localizedPositionArg);
						
					}

					// A system-info ALS message follows the warning unless it is flagged not to be
					// sent.
					NotificationUtils.getInstance().postFatalMessage(fatalMessage, fatalMessageEn, RemoteLogMessageType.WARNING_NO_RESPONSE);

					AlsMessageBean alsMessageBean = AlsMessageFactory.createSystemInfoAlsMessageBean();
					
					if (!alsMessageBean.isDoNotSend()) {
						NotificationUtils.getInstance().postMessage(alsMessageBean);
					}
					
				} else if (protocolMessage instanceof MergePositionsMessage) {
				
					MergePositionsMessage mergePositionsMessage = (MergePositionsMessage) protocolMessage;
					// Merge warnings list the merged position ids; this branch posts its ALS
					// message without the do-not-send check.
					Collection<String> positionIdList = mergePositionsMessage.getPositionList();
					
					String formattedMergedIds = formatPositionsIds(positionIdList);
					String enFatalMessage = LocalizationManager.getTextForLangWithArgs(LocalizationManager.Language.ENGLISH, "warning.no.response.on.merge", formattedMergedIds);
					String fatalMessage = LocalizationManager.getTextWithArguments("warning.no.response.on.merge", formattedMergedIds);
					
					NotificationUtils.getInstance().postFatalMessage(fatalMessage, enFatalMessage, RemoteLogMessageType.WARNING_NO_RESPONSE);
					
					AlsMessageBean alsMessageBean = AlsMessageFactory.createSystemInfoAlsMessageBean();
					
					NotificationUtils.getInstance().postMessage(alsMessageBean);
				}
				
				// Runs for every warning but is throttled inside reload.
				reload();
			}
		});
	}
    
	/**
	 * Example: ids a, b, c, d, e give "[a, b, c, d, <br/>e]", with a line break after every fourth
	 * id unless it is the last one. An empty list gives "[]".
	 */
	private String formatPositionsIds(Collection<String> positionIdList) {

		// format position id's
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		int size = positionIdList.size();
		int i = 0;
		for (String id : positionIdList) {
			sb.append(id);
			if (i < size - 1) {
				sb.append(", ");
				if (i > 0) {
					if ((i+1) % 4 == 0) {
						sb.append("<br/>");
					}
				}
			}
			i++;
		}
		sb.append(']');

		return sb.toString();
	}
	
	/**
	 * Synchronized so reading and updating reloadTime happen together. Math.abs keeps the gap
	 * positive if the clock moves backwards. Example: last reload at 100000 and now 108000 gives
	 * 8000, which is not above 10000, so nothing is sent. The packed init request is only sent
	 * while the transport is online.
	 */
	private synchronized void reload() {
		GreedTransportClient transport = (GreedTransportClient) GreedContext.get("transportClient");
		long interval = Math.abs(System.currentTimeMillis() - reloadTime);
		if ((interval > TIME_DELAY_IN_MILLIS * 2) && transport.isOnline()) {
			reloadTime = System.currentTimeMillis();
			LOGGER.debug("Reloading positions / orders ...");
			InitRequestMessage initRequest = new InitRequestMessage();
			initRequest.setSendPacked(true);
			transport.controlRequest(initRequest);
		}
	}
	
}
