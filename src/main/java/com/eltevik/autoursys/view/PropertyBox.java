package com.eltevik.autoursys.view;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyBox extends HBox {

    private static final Logger log = LoggerFactory.getLogger(PropertyBox.class);
    private final Node[] nodes;

    public PropertyBox(Node... nodes) {
        this.nodes = nodes;
        setSpacing(5);
    }

    /**
     * "Wie geht es {} dir?" gives
     *
     * "Wie geht es ", nodes[0], " dir?"
     */
    public PropertyBox(String text, Node... nodes) {
        this.nodes = nodes;
        setSpacing(5);
        setText(text);
    }

    public void setText(String text) {
        getChildren().clear();

        // The limit -1 keeps trailing empty parts, so "{}{}" gives three parts and places
        // nodes[0] and nodes[1].
        String[] parts = text.split("\\{}", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // A leading placeholder yields an empty first part, which is skipped so no empty label
            // is added.
            if (!part.isEmpty()) {
                Label pLab = new Label(part);
                pLab.setMaxHeight(Double.MAX_VALUE);
                getChildren().add(pLab);
            }
            // Node i follows part i; surplus nodes are left out, and placeholders beyond the node
            // count are dropped silently.
            if (i < nodes.length) {
                getChildren().add(nodes[i]);
            }
        }

    }

}
