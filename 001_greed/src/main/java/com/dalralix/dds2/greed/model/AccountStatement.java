package com.dalralix.dds2.greed.model;

import com.dalralix.api.ICurrency;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.impl.connect.PlatformAccountImpl;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;

import java.awt.EventQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contains information about last received {@code AccountInfoMessage} and fast provide access to it
 */
public class AccountStatement implements AccountInfoListener {
    /**
     * Volatile so readers on other threads see the latest message reference without taking the
     * lock.
     */
    private volatile AccountInfoMessage lastAccountState;
    private volatile AccountInfoMessageInit lastAccountInitState;

    /**
     * Listeners are held weakly, so registering one does not keep it alive. Collected entries are
     * pruned only when the next init message arrives.
     */
    private final List<WeakReference<IAccountInfoInitListener>> CACHE = new ArrayList<>();

    private final CopyOnWriteArrayList<AccountInfoListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the last received {@link AccountInfoMessage}; if no such message is present yet, returns the
     * last init message as {@link AccountInfoMessage}
     *
     */
    public AccountInfoMessage getLastAccountState() {
        // The init message is also an AccountInfoMessage, so it serves until the first regular
        // message arrives. Returns null if neither has arrived yet.
        if (lastAccountState == null) {
            return lastAccountInitState;
        }
        return lastAccountState;
    }

    /**
     * Returns current {@link AccountInfoMessageInit} or {@code null} if there is not messages
     *
     */
    public AccountInfoMessageInit getLastAccountInitState() {
        return lastAccountInitState;
    }

    @Override
    public void onAccountInfo(AccountInfoMessage accountInfo) {
        // Init messages never overwrite lastAccountState. Once a regular message has arrived,
        // getLastAccountState keeps returning it even after newer init messages.
        if (accountInfo instanceof AccountInfoMessageInit) {
            lastAccountInitState = (AccountInfoMessageInit) accountInfo;

            Iterator<WeakReference<IAccountInfoInitListener>> it = CACHE.iterator();
            while (it.hasNext()) {
                IAccountInfoInitListener listener = it.next().get();
                if (listener != null) {
                    listener.onAccountInitInfo(lastAccountInitState);
                } else {
                    // Listeners that were garbage-collected are dropped here, during notification.
                    it.remove();
                }
            }
        } else {
            lastAccountState = accountInfo;
            for (final AccountInfoListener listener : listeners) {
                EventQueue.invokeLater(() -> listener.onAccountInfo(accountInfo));
            }
        }

    }

    /** The listener gets each regular account message on the event dispatch thread. */
    public void addListener(AccountInfoListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AccountInfoListener listener) {
        listeners.remove(listener);
    }

    public synchronized void add(IAccountInfoInitListener iAccountInfoInitListener) {
        // Duplicates are not checked, so adding the same listener twice notifies it twice per init
        // message.
        CACHE.add(new WeakReference(iAccountInfoInitListener));
    }

    public synchronized void remove(IAccountInfoInitListener iAccountInfoInitListener) {
        for (Iterator<WeakReference<IAccountInfoInitListener>> iterator = CACHE.iterator(); iterator.hasNext();) {
            WeakReference<IAccountInfoInitListener> ref = iterator.next();
            // Matches by identity, not equals, and removes only the first matching entry.
            if (ref.get() == iAccountInfoInitListener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * @return Precision for account currency or default (2) precision if there is no {@link AccountInfoMessageInit#getCurrency()}
     * or {@link AccountInfoMessageInit#getBaseCcyRnd()}
     */
    public int getCurrencyPrecision() {
        return getCurrencyPrecision(lastAccountInitState);
    }

    /**
     * @return Precision for account currency returned by specified {@code accountInfo} or <b>2</b>
     * as default precision for {@code null} accountInfo or accountInfo without {@link AccountInfoMessageInit#getCurrency()}
     * or {@link AccountInfoMessageInit#getBaseCcyRnd()}
     */
    public static int getCurrencyPrecision(final AccountInfoMessageInit accountInfo) {
        // baseCcyRnd wins over the currency default, so a baseCcyRnd of 0 gives precision 0, not
        // 2.
        int precision = 2;
        if (accountInfo != null) {
            Integer baseCcyRndObject = accountInfo.getBaseCcyRnd();
            if (baseCcyRndObject != null) {
                precision = baseCcyRndObject;
            } else if (accountInfo.getCurrency() != null) {
                ICurrency currency = JFCurrency.getInstance(accountInfo.getCurrency());
                precision = PlatformAccountImpl.getDefaultCurrencyPrecision(currency);
            }
        }
        return precision;
    }
}
