/*
 * Registers the group-to-knockout connector kind with Spring. Lombok getters expose its name,
 * description, image and the source, target and connector classes. Those classes tie this kind to
 * a group module feeding a knockout module through GtkConnector.
 */
package com.eltevik.autoursys.connectors.group.ko;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.ko.KoModule;

import javafx.scene.image.Image;

import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
@Getter
public class GtkConnectorType implements ConnectorType {

    private final String name = "Gruppen zu KO-System";
    private final String description = "Es werden die ersten X Spieler aus den Gruppen in das KO-System gesetzt." +
            " Dabei wird das Ergebnis in den Gruppen als Grundlage für die Setzungen genommen." +
            " Spieler der gleichen Gruppen treffen so spät wie möglich wieder aufeinander.";
    /**
     * No image is provided, so getImage returns null.
     */
    private final Image image = null;
    private final Class<? extends Module> fromClazz = GroupModule.class;
    private final Class<? extends Module> toClazz = KoModule.class;
    private final Class<? extends Connector> connectorClazz = GtkConnector.class;
}
