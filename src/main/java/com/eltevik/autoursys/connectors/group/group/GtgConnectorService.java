/*
 * Spring service for group-to-group connectors. draw deals the ranked entries of each source group
 * across newly created target groups, then marks the phase drawn, saves the cache and signals
 * changed games, while undoDraw clears the target module. The setters called from GtgConnectorPane
 * validate their input and save at once.
 */
package com.eltevik.autoursys.connectors.group.group;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.GroupModuleService;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class GtgConnectorService implements ConnectorServiceImpl<GtgConnector> {

  @Override
  public GtgConnector create() {
    return cache.create(GtgConnector.class);
  }

  @Override
  public GtgConnectorPane createNode(final GtgConnector connector) {
    return new GtgConnectorPane(connector, moduleService, this);
  }

  @Override
  public void draw(final GtgConnector connector) {
    // Both ends are checked before any group is created, so a wrong module type throws
    // IllegalArgumentException and leaves the target module unchanged.
    if (connector.getFrom() instanceof final GroupModule fromModule) {
      if (connector.getTo() instanceof final GroupModule toModule) {
        final var numberOfGroups = connector.getNumberOfGroups();
        final var fillLastGroup = connector.isFillLastGroup();
        final List<Group> newGroups = groupModuleService.createGroups(toModule, numberOfGroups);
        for (final Group fromGroup : fromModule.getGroups()) {
          // the n-th placed entry of every old group goes into the n-th new group
          final List<Entry> sortedResults = fromGroup.getResultEntries();
          // Each new group gets one entry, in placement order. For example, with 4 new groups and
          // 3 source groups of 5 entries, places 1 to 4 of every source group go to new groups 1
          // to 4, and each 5th place is left over. A source group with fewer entries than there
          // are new groups adds nothing to the later new groups.
          for (final Group newGroup : newGroups) {
            if (!sortedResults.isEmpty()) {
              groupModuleService.addEntry(newGroup, sortedResults.removeFirst());
            }
          }
          // All leftovers go to the last new group, so in the example above it ends with 3 extra
          // entries, 6 in total. When filling is off, leftovers join no group.
          if (fillLastGroup && !sortedResults.isEmpty()) {
            for (final var entry : sortedResults) {
              groupModuleService.addEntry(newGroups.getLast(), entry);
            }
          }
        }
        // The state change, save and games signal run only after every source group has been
        // processed without an exception.
        connector.getPhase().setState(PhaseState.DRAWN);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Drawn GTG connector {}", connector.getId());
      } else {
        throw new IllegalArgumentException();
      }
    } else {
      throw new IllegalArgumentException();
    }

  }

  @Override
  public boolean isForClass(final Class<? extends Connector> clazz) {
    return clazz.equals(GtgConnector.class);
  }

  @Override
  public boolean isValid(final GtgConnector connector) {
    // A valid connector has no entry list, group modules at both ends and at least one group to
    // create.
    return connector.getEntryList() == null &&
        connector.getFrom() instanceof GroupModule
        && connector.getTo() instanceof GroupModule
        && connector.getNumberOfGroups() > 0;
  }

  @HostCall
  public void setFillLastGroup(final GtgConnector connector, final Boolean fillLastGroup) {
    if (fillLastGroup == null) {
      throw new NullPointerException();
    }
    connector.setFillLastGroup(fillLastGroup);
    cache.saveAll();
    log.info("Set fill last group of connector {} to {}", connector.getId(), fillLastGroup);
  }

  @HostCall
  public void setNumberOfGroups(final GtgConnector connector, final Integer nrOfGroups) {
    // Values below 1 are rejected before the connector is changed or saved.
    if (nrOfGroups < 1) {
      throw new IllegalArgumentException();
    }
    connector.setNumberOfGroups(nrOfGroups);
    cache.saveAll();
    log.info("Set nr of groups for connector {} to {}", connector.getId(), nrOfGroups);
  }

  @Override
  public void undoDraw(final GtgConnector connector) {
    // Only the target module is cleared and saved, and this method leaves the phase state as it
    // is.
    if (connector.getTo() instanceof final GroupModule groupModule) {
      groupModule.clear();
      cache.saveAll();
      log.info("Undone draw of GTG connector {}", connector.getId());
    } else {
      throw new IllegalArgumentException();
    }
  }

  private final Cache cache;

  private final GroupModuleService groupModuleService;

  private final ModuleService moduleService;
}
