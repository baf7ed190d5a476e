/*
 * Runs strategy files locally for the API layer and reports their starts and stops back as futures
 * and listener events. startStrategy builds a bean from the file, queues the start on the Swing
 * event thread and returns a future from stratStartMap that a per-start StrategyListener completes
 * with a UUID or an error. stopStrategy asks JFRunnables to stop and returns a future from
 * stratStopMap, which the listener installed by setup completes. That same listener keeps the
 * client's strategies tab in step and forwards events to the inherited strategy listeners, so
 * setup must run before stops can be reported.
 */
package com.dalralix.dds2.greed.agent;

import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.StrategyListener;
import com.dalralix.api.impl.connect.strategy.StrategyResponse;
import com.dalralix.api.impl.connect.strategy.local.LocalStrategyDescriptor;
import com.dalralix.api.impl.connect.strategy.local.LocalStrategyManager;
import com.dalralix.api.strategy.IStrategyResponse;
import com.dalralix.api.strategy.local.ILocalStrategyDescriptor;
import com.dalralix.api.strategy.local.LocalStrategyListener;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.IJFRunnablesListener;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.strategy.tab.StrategiesContentPane;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;

public class PlatformStrategyManager extends LocalStrategyManager {

    /**
     * Created on the first getInstance call and handed back on later calls.
     */
    private static PlatformStrategyManager instance;

    /**
     * Kept so that dispose removes the same listener instance that setup registered with
     * JFRunnables.
     */
    private IJFRunnablesListener jfRunnablesListener;

    public static PlatformStrategyManager getInstance() {
        if (instance == null) {
            instance = new PlatformStrategyManager();
        }
        return instance;
    }

    protected void setup() {
    	// Starts are only forwarded to the registered strategy listeners, while stops also
    	// complete a pending stop request and update the strategies tab before the listeners hear
    	// of them.
    	jfRunnablesListener = new IJFRunnablesListener() {
        	@Override
        	public void onStrategyStart(long processId, final StrategyNewBean bean) {
        		for (LocalStrategyListener l : strategyListeners) {
                    l.onStrategyRun(new LocalStrategyDescriptor(processId, bean));
                }
    		}

    		@Override
    		public void onStrategyStop(long processId, final StrategyNewBean bean) {
    			// The stop future was registered under the UUID given to stopStrategy, so it is
    			// completed here only if getUUID maps this process id back to that same UUID.
    			UUID requestId = getUUID(processId);
                processResponse(
                    stratStopMap,
                    requestId,
                    () -> StrategyResponse.newOkResponse(null)
                );
                // The pane is null when no client GUI is registered or the layout is not the
                // JForex one; the GUI update is then skipped but listeners are still notified.
                StrategiesContentPane strategiesContentPane = getStrategiesContentPane();
                if (strategiesContentPane != null) {
                    strategiesContentPane.stopStrategy(bean);
                }
        		for (LocalStrategyListener l : strategyListeners) {
                    l.onStrategyStop(new LocalStrategyDescriptor(processId, bean));
                }
    		}
    	};

		JFRunnables.get().addJFRunnablesListener(jfRunnablesListener);
    }
    
    /**
     * Unregisters the listener stored by setup, so it only has an effect after setup has run.
     */
    protected void dispose() {
    	JFRunnables.get().removeJFRunnablesListener(jfRunnablesListener);
    }
    
	/**
	 * Returns at once with a future for the start; the launch happens later on the Swing event
	 * thread and the future is completed by the callbacks below, keyed by a fresh random request
	 * UUID.
	 */
	public Future<IStrategyResponse<UUID>> startStrategy(File strategyFile, final Object[] params) throws IOException, JFException {

    	StrategyNewBean bean;
		try {
			bean = StrategyNewBean.createRunnableBean(strategyFile);
			
	    	// Null or empty params leave the configurables that createRunnableBean set; otherwise
	    	// the values become both the current configurables and the active preset.
	    	if ((params != null) && (params.length > 0)) {
	    		try {
		    		bean.setConfigurables(params);
		    		bean.setConfigurablesAsActivePreset(params);
	    		} catch (Exception e) {
					// Thrown inside the outer try, which only catches GeneralSecurityException, so
					// it reaches the caller as is.
					throw new JFException(e);
				}
	    	}
		} catch (GeneralSecurityException e1) {
			// Security failures while building the bean reach callers as an IOException.
			throw new IOException(e1);
		}
		final StrategyNewBean finalBean = bean;
        final UUID requestId = UUID.randomUUID();
    	// Marked STARTING before the start is queued, so the bean shows that state while it waits
    	// for the event thread.
    	finalBean.setStatus(JFRunnableStatus.STARTING);

        StrategyListener strategyListener = new StrategyListener() {
			@Override
			public void strategyStartingFailed() {
				processResponse(
	                    stratStartMap,
	                    requestId,
	                    () -> StrategyResponse.newErrorResponse("Strategy failed to start!")
	                );
			}
			
			@Override
			public void strategyStarted(long processId) {
				processResponse(
	                    stratStartMap,
	                    requestId,
	                    () -> {
		                	// On success the bean joins the strategies tab and gets its process
		                	// id, and the caller receives the UUID derived from that id, which is
		                	// what stopStrategy later takes.
		                	getStrategiesContentPane().addRunningStrategy(finalBean);
	        				finalBean.setRunningProcessId(processId);
	        				return StrategyResponse.newOkResponse(getUUID(processId));
	        			}
	                );	
			}
			
			@Override
			public void strategyStopped(long processId) {
				// A process id of 0 means strategyStarted has not yet run, since the id is only
				// set inside its response supplier.
				if (finalBean.getRunningProcessId() == 0) {
					// stopped before it was started: report the start as failed
					processResponse(
		                    stratStartMap,
		                    requestId,
		                    () -> StrategyResponse.newErrorResponse("Strategy stopped while starting!")
		                ); 
				}
			}
		};
		
		// The actual start is handed to the Swing event thread rather than run on the caller's
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFRunnables.get().startStrategy(bean, strategyListener);						
			}
		});

		// future completed by the listener above
		return processRequest(stratStartMap, requestId);
	}

    /**
     * Walks from GreedContext to the client form's layout and returns its strategies panel only
     * for a JForex layout; any other case gives null.
     */
    protected StrategiesContentPane getStrategiesContentPane() {
    	ClientForm gui = (ClientForm) GreedContext.get(GreedContext.CLIENT_GUI);
    	if (gui != null) {
		    ClientFormLayoutManager layout = gui.getLayoutManager();
		    if (layout instanceof JForexClientFormLayoutManager) {
			    return JForexClientFormLayoutManager.class.cast(layout).getStrategiesPanel();
		    }
    	}
	    return null;
    }
	
	public Future<IStrategyResponse<Void>> stopStrategy(UUID processId) {
		// JFRunnables is addressed by the UUID's most significant bits, taken as the process id.
		JFRunnables.get().stopStrategy(processId.getMostSignificantBits());
		// future completed when the strategy reports its stop
		return processRequest(stratStopMap, processId);
	}
	
	/**
	 * Builds a snapshot of the running strategies and wraps it in an already completed future, so
	 * callers never wait; with nothing running the response holds an empty set.
	 */
	public Future<IStrategyResponse<Set<ILocalStrategyDescriptor>>> getStartedStrategies() {
		Set<ILocalStrategyDescriptor> strats = new HashSet<>();
		for (Map.Entry<Long, StrategyNewBean> entry : JFRunnables.get().getStartedStrategies().entrySet()) {
			strats.add(new LocalStrategyDescriptor(entry.getKey(), entry.getValue()));
		}
	    return ConcurrentUtils.constantFuture(StrategyResponse.newOkResponse(strats));
	}

}
