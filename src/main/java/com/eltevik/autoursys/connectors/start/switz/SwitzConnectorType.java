/*
 * Spring component describing the Swiss-system connector type as fixed metadata: a display name
 * and a description, no image, no source module class, SwitzModule as the target and
 * SwitzConnector as the connector class.
 */
package com.eltevik.autoursys.connectors.start.switz;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.switz.SwitzModule;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class SwitzConnectorType implements ConnectorType {

	private final String name = "Sweizer-System füllen";

	@Override
	public String getName() {
		return this.name;
	}

	private final String description = "Alle Spieler werden dem Schweizer-System hinzugefügt";

	@Override
	public String getDescription() {
		return this.description;
	}

	private final Image image = null;

	@Override
	public Image getImage() {
		return this.image;
	}

	/**
	 * A null source class matches SwitzConnectorService.isValid, which requires the connector's
	 * from side to be null.
	 */
	private final Class<? extends Module> fromClazz = null;

	@Override
	public Class<? extends Module> getFromClazz() {
		return this.fromClazz;
	}

	private final Class<? extends Module> toClazz = SwitzModule.class;

	@Override
	public Class<? extends Module> getToClazz() {
		return this.toClazz;
	}

	private final Class<? extends Connector> connectorClazz = SwitzConnector.class;

	@Override
	public Class<? extends Connector> getConnectorClazz() {
		return this.connectorClazz;
	}

}
