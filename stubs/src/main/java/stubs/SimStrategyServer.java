// Stand-in for the strategy server: runs the strategy packs it is sent against the simulated trading server.
package stubs;

import com.dalralix.api.Configurable;
import com.dalralix.api.IStrategy;
import com.dalralix.api.system.IClient;
import com.dalralix.jss.JssManager;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStopBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyUpdateBean;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesChangeBean;
import com.dalralix.transport.common.msg.response.ErrorResponseMessage;
import com.dalralix.transport.common.msg.strategy.StrategyParameter;
import com.dalralix.transport.common.msg.strategy.StrategyProcessDescriptor;
import com.dalralix.transport.common.msg.strategy.StrategyRunRequestMessage;
import com.dalralix.transport.common.msg.strategy.StrategyRunResponseMessage;
import com.dalralix.transport.common.msg.strategy.StrategyStopRequestMessage;
import com.dalralix.transport.common.msg.strategy.StrategyUpdateRequestMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

/**
 * A run request carries the pack (a jar whose manifest names the strategy class in "Target-Class"), its hash and the
 * parameter values (public fields by name); the strategy runs on its own thread and is known by its process id until
 * it is stopped. Parameter updates set the fields of the running instance.
 */
public final class SimStrategyServer {
    private static final IClient CLIENT = new SimClient();
    private static final Map<String, IStrategy> RUNNING = new ConcurrentHashMap<>();
    /** The strategy name that each running process was sent under. */
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    /** The remote slots of the account (-Djss.slots, 3 by default). */
    private static final int SLOTS = Integer.getInteger("jss.slots", 3);
    private static boolean installed;

    private SimStrategyServer() {
    }

    public static synchronized void install() {
        if (!installed) {
            installed = true;
            SimRequests.register(StrategyRunRequestMessage.class, request -> notice(run((StrategyRunRequestMessage) request), null));
            SimRequests.register(StrategyStopRequestMessage.class,
                request -> notice(stop((StrategyStopRequestMessage) request), ((StrategyStopRequestMessage) request).getPid()));
            SimRequests.register(StrategyUpdateRequestMessage.class,
                request -> notice(update((StrategyUpdateRequestMessage) request), ((StrategyUpdateRequestMessage) request).getPid()));
        }
    }

    /**
     * Tells the platform's strategy server listeners what became of a request (of the process pid for a stop or an
     * update): the answer is handed back unchanged.
     */
    private static Object notice(Object answer, String pid) {
        String requestId = UUID.randomUUID().toString();
        Date when = new Date();
        String error = answer instanceof ErrorResponseMessage ? ((ErrorResponseMessage) answer).getReason() : null;
        if (answer instanceof StrategyRunResponseMessage) {
            String started = ((StrategyRunResponseMessage) answer).getStrategyProcessDescriptor().getPid();
            JssManager.notifyListeners(listener -> listener.onStrategyRun(new RemoteStrategyRunBean(requestId, when, started)));
        } else if (pid == null) {
            JssManager.notifyListeners(listener -> listener.onStrategyRunError(new RemoteStrategyRunErrorBean(requestId, when, error)));
        } else if (RUNNING.containsKey(pid)) {
            JssManager.notifyListeners(listener -> listener.onStrategyUpdate(new RemoteStrategyUpdateBean(requestId, when, pid, error)));
        } else if (error == null) {
            JssManager.notifyListeners(listener -> listener.onStrategyStop(new RemoteStrategyStopBean(requestId, when, pid)));
        }
        JssManager.notifyListeners(listener -> listener.onUserPropertiesChange(new RemoteUserPropertiesChangeBean(requestId, when, userProperties())));
        return answer;
    }

    /** The user's properties kept by the server: "jss.quota" is the number of slots not taken by a running strategy. */
    public static Map<String, String> userProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("jss.quota", String.valueOf(Math.max(0, SLOTS - RUNNING.size())));
        return properties;
    }

    private static ErrorResponseMessage error(String reason) {
        ErrorResponseMessage error = new ErrorResponseMessage();
        error.setReason(reason);
        return error;
    }

    static Object run(StrategyRunRequestMessage request) {
        if (request.getFile() == null) {
            return error("No strategy file in the request for " + request.getStrategyName());
        }
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(request.getFile())) {
                hash.append(String.format("%02x", b));
            }
            if (request.getFileHash() != null && !request.getFileHash().equals(hash.toString())) {
                return error("The strategy file of " + request.getStrategyName() + " is damaged");
            }
            File pack = File.createTempFile("remote", ".jfx");
            pack.deleteOnExit();
            Files.write(pack.toPath(), request.getFile());
            String target;
            try (JarFile jar = new JarFile(pack)) {
                target = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Target-Class");
            }
            if (target == null) {
                return error(request.getStrategyName() + " names no strategy class");
            }
            ClassLoader loader = new URLClassLoader(new URL[] {pack.toURI().toURL()}, SimStrategyServer.class.getClassLoader());
            Object instance = loader.loadClass(target).getDeclaredConstructor().newInstance();
            if (!(instance instanceof IStrategy)) {
                return error(target + " is not a strategy");
            }
            IStrategy strategy = (IStrategy) instance;
            set(strategy, request.getParameters());
            String pid = String.valueOf(CLIENT.startStrategy(strategy));
            RUNNING.put(pid, strategy);
            NAMES.put(pid, String.valueOf(request.getStrategyName()));
            StrategyProcessDescriptor descriptor = new StrategyProcessDescriptor();
            descriptor.setPid(pid);
            StrategyRunResponseMessage response = new StrategyRunResponseMessage();
            response.setStrategyProcessDescriptor(descriptor);
            return response;
        } catch (Exception e) {
            return error("Cannot run " + request.getStrategyName() + ": " + e);
        }
    }

    private static void set(IStrategy strategy, Collection<StrategyParameter> parameters) throws ReflectiveOperationException {
        if (parameters != null) {
            for (StrategyParameter parameter : parameters) {
                strategy.getClass().getField(parameter.getId()).set(strategy, parameter.getValue());
            }
        }
    }

    /**
     * Tells the listeners the configurable fields of each running process of the strategy, with the values that the
     * instance holds now; an error when none of its processes runs.
     */
    public static void liveParameters(String strategyName) {
        String requestId = UUID.randomUUID().toString();
        Date when = new Date();
        boolean found = false;
        for (Map.Entry<String, IStrategy> process : RUNNING.entrySet()) {
            if (strategyName.equals(NAMES.get(process.getKey()))) {
                found = true;
                List<StrategyParameter> parameters = new ArrayList<>();
                for (Field field : process.getValue().getClass().getFields()) {
                    if (field.isAnnotationPresent(Configurable.class)) {
                        StrategyParameter parameter = new StrategyParameter();
                        parameter.setId(field.getName());
                        try {
                            parameter.setValue(field.get(process.getValue()));
                        } catch (IllegalAccessException e) {
                            continue;
                        }
                        parameters.add(parameter);
                    }
                }
                JssManager.notifyListeners(listener -> listener.onStrategyLiveParameters(
                        new RemoteStrategyLiveParametersBean(requestId, when, process.getKey(), parameters)));
            }
        }
        if (!found) {
            JssManager.notifyListeners(listener -> listener.onStrategyLiveParametersError(
                    new RemoteStrategyLiveParametersErrorBean(requestId, when, "No process of " + strategyName + " runs")));
        }
    }

    static Object stop(StrategyStopRequestMessage request) {
        NAMES.remove(request.getPid());
        if (RUNNING.remove(request.getPid()) == null) {
            return error("No strategy process " + request.getPid());
        }
        CLIENT.stopStrategy(Long.parseLong(request.getPid()));
        return null;
    }

    static Object update(StrategyUpdateRequestMessage request) {
        IStrategy strategy = RUNNING.get(request.getPid());
        if (strategy == null) {
            return error("No strategy process " + request.getPid());
        }
        try {
            set(strategy, request.getParameters());
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return error("Cannot set the parameters of " + request.getPid() + ": " + e);
        }
    }
}
