// Stand-in for the request routing of the platform's servers: the other simulated servers register here the answers to their request types.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The simulated trading server hands each request that it does not answer itself to the answer registered for the
 * request's class (or for its nearest registered superclass or interface). An answer may give null: nothing goes back.
 */
public final class SimRequests {
    private static final Map<Class<?>, Function<Object, Object>> ANSWERS = new ConcurrentHashMap<>();

    private SimRequests() {
    }

    /** Registers the answer to one request type; a later registration for the same type replaces the earlier one. */
    public static void register(Class<?> requestType, Function<Object, Object> answer) {
        ANSWERS.put(requestType, answer);
    }

    /** True when some answer is registered for the request's type. */
    public static boolean isAnswered(Object request) {
        return find(request.getClass()) != null;
    }

    /** The registered answer to the request; null when nothing is registered or the answer is null. */
    public static Object answer(Object request) {
        Function<Object, Object> answer = find(request.getClass());
        return answer == null ? null : answer.apply(request);
    }

    private static Function<Object, Object> find(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Function<Object, Object> answer = ANSWERS.get(c);
            if (answer != null) {
                return answer;
            }
            for (Class<?> i : c.getInterfaces()) {
                answer = ANSWERS.get(i);
                if (answer != null) {
                    return answer;
                }
            }
        }
        return null;
    }
}
