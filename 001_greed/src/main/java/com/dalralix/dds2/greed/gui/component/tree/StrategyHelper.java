package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.RequiresFullAccess;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ParametersDialog;
import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.transport.common.msg.strategy.StrategyParameter;
import com.dalralix.transport.common.msg.strategy.StrategyRunRequestMessage;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs of strategies on the strategy server: which strategies may go there, their parameters and
 * the run request that carries the pack.
 */
public final class StrategyHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyHelper.class);
    /** The parameters of the last run request of each strategy, to change them while it runs. */
    private static final Map<StrategyWrapper, List<StrategyRunParameter>> RUN_PARAMETERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private StrategyHelper() {
    }

    public static Collection<StrategyParameter> convert(List<StrategyRunParameter> params) {
        List<StrategyParameter> parameters = new ArrayList<>();
        if (params != null) {
            for (StrategyRunParameter param : params) {
                StrategyParameter parameter = new StrategyParameter();
                parameter.setId(param.getId());
                parameter.setValue(param.getValue());
                parameters.add(parameter);
            }
        }
        return parameters;
    }

    /**
     * A strategy asking for full access to this machine cannot run on the server; the user is told.
     * Strategies kept on the server always may.
     */
    public static boolean isRemotelySupported(StrategyWrapper wrapper, INotificationUtils notificationUtils) {
        if (wrapper.isRemote()) {
            return true;
        }
        IStrategy strategy = loaded(wrapper);
        if (strategy == null) {
            notificationUtils.postErrorMessage("Cannot load " + wrapper.getName());
            return false;
        }
        if (strategy.getClass().isAnnotationPresent(RequiresFullAccess.class)) {
            notificationUtils.postErrorMessage(wrapper.getName() + " requires full access and cannot run on the strategy server");
            return false;
        }
        return true;
    }

    private static IStrategy loaded(StrategyWrapper wrapper) {
        try {
            return wrapper.getStrategy();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /** The configurable fields of the strategy in the parameters dialog; null when cancelled. */
    public static List<StrategyRunParameter> showParametersDialog(StrategyWrapper wrapper) {
        IStrategy strategy = loaded(wrapper);
        if (strategy == null) {
            return null;
        }
        List<StrategyRunParameter> parameters = new ArrayList<>();
        for (Field field : strategy.getClass().getFields()) {
            try {
                ParameterLocal parameter = ParameterLocal.create(field, null, strategy);
                if (parameter != null && !parameter.isReadOnly()) {
                    parameters.add(new StrategyRunParameter(parameter.getId(), parameter.getName(), parameter.getType(),
                            parameter.getValue(), parameter.getOptions()));
                }
            } catch (IllegalAccessException e) {
                LOGGER.warn("Parameter {} cannot be read", field.getName());
            }
        }
        if (parameters.isEmpty()) {
            return parameters;
        }
        return new ParametersDialog((Frame) GreedContext.get(GreedContext.CLIENT_GUI), parameters, false).showModal();
    }

    /**
     * The parameters of a strategy kept on the server. Its pack is not on this machine, so its
     * fields are not known here: none are given, and the server runs it with its own values.
     */
    public static List<StrategyRunParameter> downloadParameters(RemoteStrategyWrapper wrapper) {
        return new ArrayList<>();
    }

    /** The run request: the strategy's pack and its hash, the parameter values and the instruments. */
    public static StrategyRunRequestMessage createRunRequest(StrategyWrapper wrapper, String strategyName,
            List<StrategyRunParameter> params, Collection<Instrument> instruments)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
        StrategyRunRequestMessage request = new StrategyRunRequestMessage();
        RUN_PARAMETERS.put(wrapper, params != null ? params : new ArrayList<>());
        request.setStrategyName(strategyName);
        request.setParameters(convert(params));
        if (instruments != null) {
            Set<String> names = new LinkedHashSet<>();
            for (Instrument instrument : instruments) {
                names.add(instrument.toString());
            }
            request.setInstruments(names);
        }
        File binary = wrapper.getBinaryFile();
        if (binary != null) {
            byte[] file = Files.readAllBytes(binary.toPath());
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) {
                hash.append(String.format("%02x", b));
            }
            request.setFile(file);
            request.setFileHash(hash.toString());
        }
        return request;
    }

    /** The parameters the strategy was last sent to the server with; null when it was not sent. */
    static List<StrategyRunParameter> getRunParameters(StrategyWrapper wrapper) {
        return RUN_PARAMETERS.get(wrapper);
    }
}
