/*
 * Lays out one tile per template in a wrapping flow and tracks which template the user clicked.
 * The selection is held in one property that drives each tile's highlight.
 */
package com.eltevik.autoursys.competition.templates;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.FlowPane;

public class TemplatesView extends FlowPane {
    private final ObjectProperty<CompetitionTemplate> selected = new SimpleObjectProperty<>();

    public TemplatesView(List<CompetitionTemplate> templates) {
        super();
        setVgap(10);
        setHgap(10);
        // Double.MIN_VALUE is the smallest positive double, so the pane can shrink to nearly zero
        // width and wrap tiles onto new lines.
        setMinWidth(Double.MIN_VALUE);
        for (CompetitionTemplate template: templates) {
            TemplateTile tile = new TemplateTile(template);
            tile.setOnMouseClicked(event -> {
                selected.set(template);
                // Consuming the click keeps it from reaching handlers on parent nodes.
                event.consume();
            });
            // Only a tile whose template equals the selection is highlighted. setSelected(null) or
            // an unknown template highlights none.
            tile.highlightProperty().bind(Bindings.equal(selected, template));
            getChildren().add(tile);
        }
    }

    public CompetitionTemplate getSelected() {
        return selected.get();
    }

    public void setSelected(CompetitionTemplate selected) {
        this.selected.set(selected);
    }

    public ObjectProperty<CompetitionTemplate> selectedProperty() {
        return selected;
    }
}
