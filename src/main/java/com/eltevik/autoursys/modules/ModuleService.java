/*
 * Checks a module's games-to-win value, applies it, saves all cached data and logs the change.
 */
package com.eltevik.autoursys.modules;

import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * A {@link ModuleService} changes the settings of modules.
 */
@Service
public class ModuleService {

	private static final Logger log = LoggerFactory.getLogger(ModuleService.class);

	private final Cache cache;

	@HostCall
	public void setGameTo(Module module, Integer gameTo) {
		// Only 1 to 7 inclusive is accepted. A null value fails on unboxing before this check is
		// made.
		if (gameTo < 1 || gameTo > 7)
			throw new IllegalArgumentException();
		module.setGameTo(gameTo);
		cache.saveAll();
		log.info("Set gameTo for module {} to {}", module.getId(), gameTo);
	}

	public ModuleService(final Cache cache) {
		this.cache = cache;
	}
}
