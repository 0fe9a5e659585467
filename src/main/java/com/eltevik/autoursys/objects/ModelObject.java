/*
 * Base of all cached model objects. It holds a UUID identity and one static Cache reference shared
 * by every instance, set by Cache.initialize; remove delegates through it. Equality uses the
 * concrete class and id, while hashCode is constant, so hash collections still work when an id is
 * assigned later. Jackson identity info writes a generated jsonid, separate from id, so an object
 * referenced several times is written in full once and then by that reference.
 */
package com.eltevik.autoursys.objects;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.handicap.Handicap;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.connectors.group.group.GtgConnector;
import com.eltevik.autoursys.connectors.group.ko.GtkConnector;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.ko.KoConnector;
import com.eltevik.autoursys.connectors.start.switz.SwitzConnector;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.DoubleEntry;
import com.eltevik.autoursys.entry.SingleEntry;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.modules.switz.Round;
import com.eltevik.autoursys.modules.switz.SwitzEntry;
import com.eltevik.autoursys.modules.switz.SwitzModule;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.table.Table;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIdentityInfo(generator = ObjectIdGenerators.UUIDGenerator.class, property = "jsonid")
// ModelInstantiator needs the id before it can create the object; with the id first, the other
// properties are set in their written order instead of being buffered.
@JsonPropertyOrder({"id"})
public abstract class ModelObject {

    private static final Logger log = LoggerFactory.getLogger(ModelObject.class);

    // Concrete model classes, 26 in all; Arrays.asList gives a fixed-size list, so add or remove
    // throws UnsupportedOperationException.
    public static final List<Class<? extends ModelObject>> MODEL_OBJECTS = Arrays.asList(Competition.class,
            Handicap.class, Phase.class, GtgConnector.class, GtkConnector.class, GroupConnector.class,
            KoConnector.class, SwitzConnector.class, ByeEntry.class, DoubleEntry.class, SingleEntry.class,
            DoubleEntryList.class, SingleEntryList.class, Game.class, GroupModule.class, Group.class, GroupEntry.class,
            GroupRound.class, KoModule.class, KoNode.class, KoRound.class, Round.class, SwitzEntry.class,
            SwitzModule.class, Player.class, Table.class);

    // Shared by all instances; null until Cache.initialize calls setCache.
    private static Cache cache;
    // Null until generateId or setId runs.
    private UUID id;

    public static void setCache(Cache cache) {
        ModelObject.cache = cache;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (getId() == null) {
            return false;
        }
        ModelObject other = (ModelObject) obj;
        return getId().equals(other.getId());
    }

    // Replaces any existing id with a new random UUID.
    public void generateId() {
        this.id = UUID.randomUUID();
    }

    @Override
    public int hashCode() {
        return 31;
    }

    public void remove() {
        // Runs the cache's remover hooks, drops this object and announces the deletion to clients.
        cache.remove(this);
    }

    public UUID getId() {
        return this.id;
    }

    public void setId(final UUID id) {
        this.id = id;
    }
}
