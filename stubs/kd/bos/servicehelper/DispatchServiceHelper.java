// Stand-in for the platform (kd.bos): calls a service of another application by name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    /**
     * Creates kd.{cloud}.{app}.service.{service} and calls its public method of that name; an
     * unknown service or method throws, as an undeployed service would.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        String className = "kd." + cloudId + "." + appId + ".service." + serviceName;
        try {
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(service, paras);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service not deployed: " + className, e);
        }
        throw new IllegalStateException("service " + className + " has no method " + methodName);
    }
}
