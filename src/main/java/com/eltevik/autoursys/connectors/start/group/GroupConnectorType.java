/*
 * Registers the group-draw connector kind, giving its name, description and the connector and
 * target classes. It only targets a GroupModule.
 */
package com.eltevik.autoursys.connectors.start.group;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.group.GroupModule;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class GroupConnectorType implements ConnectorType {

	@Override
	public String getName() {
		return "Gruppen losen";
	}

	@Override
	public String getDescription() {
		return "Spieler werden zufällig in die Gruppen gelost. Setzen von Spielern und beachten der Vereine möglich.";
	}

	@Override
	public Image getImage() {
		// No image is supplied, and no source module class is given.
		return null;
	}

	@Override
	public Class<? extends Module> getFromClazz() {
		return null;
	}

	@Override
	public Class<? extends Module> getToClazz() {
		return GroupModule.class;
	}

	@Override
	public Class<? extends Connector> getConnectorClazz() {
		// Links this type to GroupConnector, which GroupConnectorService handles.
		return GroupConnector.class;
	}
}
