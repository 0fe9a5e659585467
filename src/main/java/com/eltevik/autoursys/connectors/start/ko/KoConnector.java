/*
 * Holds the settings of a knockout draw connector: whether club membership is respected, on by
 * default, and the seeding rule, starting as a Seed of type NONE, which KoConnectorService reads
 * when drawing.
 */
package com.eltevik.autoursys.connectors.start.ko;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.start.seeding.Seed;

import javafx.beans.property.ReadOnlyBooleanWrapper;

public class KoConnector extends Connector {
    private final ReadOnlyBooleanWrapper respectClubs = new ReadOnlyBooleanWrapper(true);
    private Seed seed = new Seed();

    /**
     * Marked JsonIgnore so Jackson leaves this fixed label out when serializing the connector.
     */
    @Override
    @JsonIgnore
    public String getDisplay() {
        return "KO-Auslosung";
    }

    public boolean isRespectClubs() {
        return respectClubs.get();
    }

    public void setRespectClubs(boolean respectClubs) {
        this.respectClubs.set(respectClubs);
    }

    public Seed getSeed() {
        return seed;
    }

    public void setSeed(final Seed seed) {
        this.seed = seed;
    }
}
