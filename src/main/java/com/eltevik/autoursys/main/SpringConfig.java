/*
 * Spring configuration that switches on scheduling, asynchronous execution and AspectJ-style
 * proxies, and defines two named Jackson ObjectMapper beans. The network mapper only adds Optional
 * and java.time support. The model mapper also writes and reads type information and builds model
 * objects through ModelInstantiator with the shared Cache, so an injection point has to pick the
 * mapper it needs by bean name.
 */
package com.eltevik.autoursys.main;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelInstantiator;
import com.eltevik.autoursys.objects.ModelObject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SuppressWarnings("WeakerAccess")
@Configuration
@EnableScheduling
@EnableAspectJAutoProxy
@EnableAsync
public class SpringConfig {

	@Bean(name = "network-mapper")
	public ObjectMapper getNetworkObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.registerModule(new Jdk8Module());
		objectMapper.registerModule(new JavaTimeModule());
		return objectMapper;
	}

	@Bean(name = "model-object-mapper")
	public ObjectMapper getObjectMapper(@Lazy final Cache cache) {
		ObjectMapper objectMapper = new ObjectMapper();
		// Only types whose class name starts with one of the two prefixes, or array types, may be
		// named in incoming type information; any other type id is rejected during
		// deserialization.
		PolymorphicTypeValidator typeValidator = BasicPolymorphicTypeValidator.builder()
				.allowIfSubType("com.eltevik.autoursys.")
				.allowIfSubType("java.")
				.allowIfSubTypeIsArray()
				.build();
		// Type ids are embedded for properties declared as Object or as a non-concrete type.
		objectMapper.activateDefaultTyping(typeValidator);
		objectMapper.registerModule(new Jdk8Module());
		objectMapper.registerModule(new JavaTimeModule());
		SimpleModule module = new SimpleModule();
		DeserializationConfig config = objectMapper.getDeserializationConfig();
		// Every class in MODEL_OBJECTS gets its own instantiator sharing one cache, so creating
		// one of these objects during deserialization goes through ModelInstantiator instead of
		// Jackson's default constructor call.
		for (Class<? extends ModelObject> clazz : ModelObject.MODEL_OBJECTS) {
			module.addValueInstantiator(clazz, new ModelInstantiator(config, clazz, cache));
		}
		objectMapper.registerModule(module);
		return objectMapper;
	}
}
