/*
 * Handles the host's side of a client connection. Of the incoming operations it accepts only
 * handshake answers and service calls; changes, deletions, initial data and messages, which
 * HostService itself sends to clients, throw IllegalCallException. Handshake answers and
 * connection errors are handed to HostService. A service call is resolved to a bean from the
 * Spring context and to a public method matched by name, HostCall annotation and parameter types.
 * That method is invoked reflectively with arguments taken from the cache, and any failure is sent
 * back to the calling client as an error message instead of propagating.
 */
package com.eltevik.autoursys.network.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.network.IllegalCallException;
import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.network.protocoll.Handshake;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.NetworkMessage;
import com.eltevik.autoursys.network.protocoll.ServiceCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.view.messages.MessageType;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;

public class HostConnection extends Connection {
	private static final Logger log = LoggerFactory.getLogger(HostConnection.class);
	private final HostService hostService;
	private final ApplicationContext applicationContext;
	private final Cache cache;

	public HostConnection(Socket socket, ObjectMapper objectMapper, Cache cache, HostService hostService, SystemService systemService, ApplicationContext applicationContext) throws IOException {
		super(socket, objectMapper, cache, systemService);
		this.cache = cache;
		this.hostService = hostService;
		this.applicationContext = applicationContext;
	}

	@Override
	protected void changed(ModelObject changed) {
		throw new IllegalCallException();
	}

	@Override
	protected void connectionError() {
		hostService.onConnectionError(this);
	}

	@Override
	protected void deleted(UUID uuid) {
		throw new IllegalCallException();
	}

	@Override
	protected void handshake(Handshake handshake) throws IOException {
		if (handshake.isAnswer()) {
			hostService.handshake(this, handshake);
		} else {
			// A handshake that is not an answer is the host's own ask form, so receiving one from
			// a client breaks the protocol.
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void initialize(CacheArray cacheArray) {
		throw new IllegalCallException();
	}

	/**
	 * A method matches only when the name, the HostCall annotation, the parameter count and each
	 * given parameter type all agree with the call.
	 */
	private boolean isMethod( Method method, ServiceCall serviceCall ) {
		if( !method.getName().equals( serviceCall.getFunction() ) ) return false;
		// only methods that a client forwards (annotated HostCall) may be called over the network
		if( !AnnotatedElementUtils.hasAnnotation( method, HostCall.class ) ) return false;
		final Class<?>[] paramTypes = method.getParameterTypes();
		final Class<?>[] callParamTypes = serviceCall.getParameterTypes();

		if( paramTypes.length != callParamTypes.length ) return false;
		for( int i = 0; i < paramTypes.length; i++ ) {
			// A null entry accepts any declared type at that position. resolvePrimitiveIfNecessary
			// turns a declared int into Integer, so a call type of Integer matches an int
			// parameter, which isAssignableFrom alone would reject.
			if( callParamTypes[i] == null ) continue;
			if( !ClassUtils.resolvePrimitiveIfNecessary( paramTypes[i] ).isAssignableFrom( callParamTypes[i] ) ) return false;
		}

		return true;
	}

	@Override
	public void message(NetworkMessage message) {
		throw new IllegalCallException();
	}

	@Override
	protected void serviceCall(ServiceCall serviceCall) {
		final Object service = applicationContext.getBean(serviceCall.getClazz());
		try {
			// getMethods lists public methods, inherited ones included, and the first match is
			// invoked; with equally matching overloads, the order getMethods returns decides which
			// one runs.
			for(final Method method : service.getClass().getMethods()) {
				if( isMethod( method, serviceCall) ) {
					method.invoke(service, serviceCall.getParameterObjects(cache));
					return;
				}
			}

			log.error("Failed to call method {}({})", serviceCall.getFunction(), serviceCall.getParameterTypes());
			// Thrown only to reach the shared catch below, so an unmatched call is reported to the
			// client the same way as an inaccessible method.
			throw new NoSuchMethodException();
		} catch(NoSuchMethodException | IllegalAccessException e) {
			hostService.sendMessage( this, "Fehler", "Die Funktion " + serviceCall.getFunction() + " kann über das Netzwerk nicht ausgeführt werden", MessageType.ERROR );
			log.error("Failed to call service method", e );
		} catch(InvocationTargetException e) {
			// The service method's own exception is the cause; its message is what the client
			// sees, with the wrapper used only if there is no cause.
			final Throwable toSend = e.getCause() != null ? e.getCause() : e;
			hostService.sendMessage( this, "Fehler", "Beim ausführen über das Netzwerk ist ein Fehler aufgetreten:\n" + toSend.getMessage(), MessageType.ERROR );
			log.error("Exception thrown for service call", e);
		}
	}
}
