/*
 * Spring service that creates, edits, fills and empties Swiss-system connectors. draw and undoDraw
 * both require the connector's target to be a SwitzModule and otherwise throw
 * IllegalArgumentException. draw appends one Round for each configured round and one SwitzEntry
 * wrapping each entry to draw, and undoDraw removes and clears both lists. Every mutating method
 * calls cache.saveAll() before logging, and the pane created here calls back into setRounds.
 */
package com.eltevik.autoursys.connectors.start.switz;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.switz.Round;
import com.eltevik.autoursys.modules.switz.SwitzEntry;
import com.eltevik.autoursys.modules.switz.SwitzModule;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class SwitzConnectorService implements ConnectorServiceImpl<SwitzConnector> {

	private static final Logger log = LoggerFactory.getLogger(SwitzConnectorService.class);

	private final Cache cache;
	private final ModuleService moduleService;

	@Override
	public SwitzConnector create() {
		return cache.create(SwitzConnector.class);
	}

	@Override
	public SwitzConnectorPane createNode(SwitzConnector connector) {
		return new SwitzConnectorPane(connector, moduleService, this);
	}

	@Override
	public void draw(SwitzConnector connector) {
		if (connector.getTo() instanceof SwitzModule switzModule) {

			// Rounds are appended to whatever the list already holds; with 6 rounds, an empty list
			// ends up with 6 Round objects.
			for (int i = 0; i < connector.getRounds(); i++) {
				switzModule.getRoundList().add(cache.create(Round.class));
			}

			for (Entry entry : connector.getEntryList().getEntriesToDraw()) {
				SwitzEntry switzEntry = cache.create(SwitzEntry.class);
				switzEntry.setEntry(entry);
				switzModule.getSwitzEntryList().add(switzEntry);
			}

			cache.saveAll();
			log.info("Drawn switz connector {}", connector.getId());
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public boolean isForClass(Class<? extends Connector> clazz) {
		return clazz.equals(SwitzConnector.class);
	}

	@Override
	public boolean isValid(SwitzConnector connector) {
		// Valid only as a start connector: it needs an entry list, no source module, a SwitzModule
		// target and at least one round.
		return connector.getEntryList() != null && connector.getFrom() == null
				&& connector.getTo() instanceof SwitzModule && connector.getRounds() > 0;
	}

	@HostCall
	public void setRounds(SwitzConnector connector, Integer rounds) {
		// Rejects zero and negative values before anything is changed or saved.
		if (rounds <= 0) {
			throw new IllegalArgumentException();
		}

		connector.setRounds(rounds);
		cache.saveAll();

		log.info("Set rounds for switz connector {} to {}", connector.getId(), rounds);
	}

	@Override
	public void undoDraw(SwitzConnector connector) {
		if (connector.getTo() instanceof SwitzModule switzModule) {

			// Removes the drawn entries as model objects and clears them before the rounds.
			switzModule.getSwitzEntryList().forEach(ModelObject::remove);
			switzModule.getSwitzEntryList().clear();

			switzModule.getRoundList().forEach(ModelObject::remove);
			switzModule.getRoundList().clear();

			cache.saveAll();

			log.info("Undone draw of switz connector {}", connector.getId());
		} else {
			throw new IllegalArgumentException();
		}
	}

}
