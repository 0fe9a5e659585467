/*
 * Describes the knockout draw connector type with fixed values: its name, description, target
 * module class KoModule and connector class KoConnector, while image and source module class are
 * null.
 */
package com.eltevik.autoursys.connectors.start.ko;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ko.KoModule;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class KoConnectorType implements ConnectorType {
    private final String name = "KO losen";
    @Override
    public String getName() {
        return name;
    }

    private final String description = "Spieler werden zufällig in die Gruppen gelost. Setzen von Spielern und beachten der Vereine möglich.";
    @Override
    public String getDescription() {
        return description;
    }

    private final Image image = null;
    @Override
    public Image getImage() {
        return image;
    }

    private final Class<? extends Module> fromClazz = null;
    @Override
    public Class<? extends Module> getFromClazz() {
        return fromClazz;
    }

    /**
     * Matches the KoModule check that KoConnectorService makes in draw, undoDraw and isValid.
     */
    private final Class<? extends Module> toClazz = KoModule.class;
    @Override
    public Class<? extends Module> getToClazz() {
        return toClazz;
    }

    /**
     * Ties this type to KoConnector, the only class KoConnectorService.isForClass accepts.
     */
    private final Class<? extends Connector> connectorClazz = KoConnector.class;
    @Override
    public Class<? extends Connector> getConnectorClazz() {
        return connectorClazz;
    }
}
