package com.eltevik.autoursys.objects;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.PropertyMetadata;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.deser.CreatorProperty;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;

import java.io.IOException;
import java.util.UUID;

/**
 * Creates model objects through the cache: the "id" of the JSON is read first, a cached object
 * with that id is returned and then filled in place (so received data updates it), an unknown id
 * gives a new object that is added to the cache.
 */
public class ModelInstantiator extends ValueInstantiator.Base {

	private final Cache cache;
	private final SettableBeanProperty[] idProperty;

	public ModelInstantiator(DeserializationConfig config, Class<? extends ModelObject> clazz, Cache cache) {
		super(clazz);
		this.cache = cache;
		// A single optional creator argument named id at index 0, so Jackson reads the id before
		// the object exists. A JSON without an id gives null here.
		this.idProperty = new SettableBeanProperty[] { CreatorProperty.construct(PropertyName.construct("id"),
				config.constructType(UUID.class), null, null, null, null, 0, null, PropertyMetadata.STD_OPTIONAL) };
	}

	@Override
	public boolean canCreateFromObjectWith() {
		return true;
	}

	@Override
	public SettableBeanProperty[] getFromObjectArguments(DeserializationConfig config) {
		return idProperty;
	}

	@Override
	public Object createFromObjectWith(DeserializationContext ctxt, Object[] args) throws IOException {
		UUID id = (UUID) args[0];
		// Without an id there is no cache lookup, and the new object keeps a null id.
		ModelObject cached = id != null ? cache.getModelObject(id) : null;
		// A cached object of another class with the same id is not reused; a new object of the
		// value class is made and added instead.
		if (cached != null && getValueClass().isInstance(cached)) {
			return cached;
		}
		try {
			// Needs a declared no-argument constructor. A reflective failure goes to Jackson's
			// instantiation problem handling.
			ModelObject object = (ModelObject) getValueClass().getDeclaredConstructor().newInstance();
			object.setId(id);
			cache.addObject(object);
			return object;
		} catch (ReflectiveOperationException e) {
			return ctxt.handleInstantiationProblem(getValueClass(), args, e);
		}
	}
}
