package com.eltevik.autoursys.network.client;

import com.eltevik.autoursys.network.IllegalCallException;
import com.eltevik.autoursys.view.messages.MessageService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * Routes host-annotated calls to the server while a client is connected and runs them locally
 * otherwise.
 */
@Aspect
@Configuration
public class ServiceCallAspect {

    private static final Logger log = LoggerFactory.getLogger(ServiceCallAspect.class);

    @Autowired
    @Lazy
    private ClientService clientService;

    /**
     * This method intercepts any public call to a class or method which is annotated with {@link HostCall}.
     * If a Client is connected to a host, the service call is transferred to the host.
     * Otherwise the method will be performed like normal.
     *
     * @param joinPoint the process information.
     * @throws Throwable if the intercepted method throws.
     */
    @Around("execution(public * *(..)) && (within(@com.eltevik.autoursys.network.protocoll.HostCall *) " +
            "|| @annotation(com.eltevik.autoursys.network.protocoll.HostCall))")
    public Object aroundHostCall(final ProceedingJoinPoint joinPoint) throws Throwable {
        // When connected the call runs only on the host and returns null, so intercepted methods
        // should not rely on a return value.
        if (clientService.isConnected()) {
            // Sending is asynchronous, so the caller continues before the host has handled the
            // call.
            clientService.sendServiceCall(joinPoint.getSignature().getDeclaringType(), joinPoint.getSignature().getName(), joinPoint.getArgs());
            return null;
        } else {
            return joinPoint.proceed();
        }
    }

    /**
     * This method intercepts any public call to a class or method which is annotated with {@link HostCallOnly}.
     * If a Client is connected to a host, an error is shown and an {@link IllegalCallException} is fired.
     * Otherwise the method will be performed like normal.
     *
     * @param joinPoint the process information.
     * @throws Throwable if the intercepted method throws, or {@link IllegalCallException} if a client is connected.
     */
    @Around("execution(public * *(..)) && (within(@com.eltevik.autoursys.network.protocoll.HostCallOnly *) " +
            "|| @annotation(com.eltevik.autoursys.network.protocoll.HostCallOnly))")
    public Object aroundOnlyHostCall(final ProceedingJoinPoint joinPoint) throws Throwable {
        // Connected clients may not change these data; the error is shown before the exception
        // stops the call.
        if (clientService.isConnected()) {
            MessageService.showError("Client Fehler", "Der Client darf diese Daten nicht verändern");
            throw new IllegalCallException();
        } else {
            return joinPoint.proceed();
        }
    }
}
