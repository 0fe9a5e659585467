/*
 * Creates group connectors and their settings panes, persists setting changes, and performs and
 * undoes the group draw. draw sorts the entries and works out how many groups to use and how full
 * each may get. It places seeded entries in snake order, then assigns the rest at random while
 * keeping group sizes even and, if enabled, spreading clubs. The setters validate, write to the
 * connector and call cache.saveAll. undoDraw clears and removes the module's groups.
 */
package com.eltevik.autoursys.connectors.start.group;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.connectors.start.seeding.Seed;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.GroupModuleService;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GroupConnectorService implements ConnectorServiceImpl<GroupConnector> {

	private static final Logger log = LoggerFactory.getLogger(GroupConnectorService.class);

	private final Cache cache;
	private final EntryService entryService;
	private final GroupModuleService groupModuleService;
	private final ModuleService moduleService;

	@Override
	public GroupConnector create() {
		return cache.create(GroupConnector.class);
	}

	@Override
	public GroupConnectorPane createNode(GroupConnector connector) {
		return new GroupConnectorPane(connector, moduleService, this);
	}

	@Override
	public void draw(GroupConnector connector) throws CompetitionException {
		// Only a GroupModule target can be drawn; any other target throws
		// IllegalArgumentException.
		if (connector.getTo() instanceof GroupModule module) {
			List<Entry> entries = new ArrayList<>(connector.getEntryList().getEntriesToDraw());
			// Sorting by the comparator decides which entries count as seeds, since seeds are
			// taken from the front.
			entries.sort(Entry.QTTR_COMPARATOR);
			if (connector.getSeed() != null && !isValid(connector.getSeed(), entries.size(), connector.getGroupSize())) {
				throw new DrawException();
			}
			int groupCnt = switch (connector.getSizeType()) {
				case null: throw new IllegalArgumentException();
				// Example: 10 entries with 4 per group gives ceil(2.5) = 3 groups; FIX_SIZE uses
				// the number directly.
				case PLAYER_PER_GROUP: yield (int)Math.ceil((double)entries.size() / connector.getGroupSize());
				case FIX_SIZE: yield connector.getGroupSize();
			};

			// Groups are created only if none exist; existing groups are reused, which is why the
			// sizes below use groups.size() and not groupCnt.
			if (module.getGroupList().isEmpty()) {
				groupModuleService.createGroups(module, groupCnt);
			}

			List<Group> groups = module.getGroups();

			// Example: 10 entries in 3 groups gives a cap of 4, and 10 % 3 = 1 group may reach it
			// while the others stop at 3.
			int maxPlayerPerGroup = (int)Math.ceil((double)entries.size() / groups.size());
			// A remainder of 0 means every group may fill to the cap, which the allowance check
			// below treats as unlimited.
			int maxGroupsWithMaxPlayer = entries.size() % groups.size();

			// The seed count is capped per type by getSeededPlayer; with no seed, no entries are
			// seeded.
			int seededPlayers = connector.getSeed() == null
					? 0 : getSeededPlayer(connector.getSeed(), groups.size(), entries.size());

			// seeded players are spread over the groups in snake order
			int groupIndex = 0;
			boolean nextAdd = true;
			// With 3 groups the seeds go to groups 0,1,2,2,1,0,0,1 and so on, bouncing at each
			// end.
			for (int i = 0; i < seededPlayers; i++) {
				Entry entry = entries.removeFirst();
				groupModuleService.addEntry(groups.get(groupIndex), entry);
				if (nextAdd)
					groupIndex++;
				else
					groupIndex--;
				if (groupIndex == groups.size()) {
					groupIndex--;
					nextAdd = false;
				} else if (groupIndex == -1) {
					groupIndex = 0;
					nextAdd = true;
				}
			}

			// Seeded by the clock, so repeated draws give different groupings.
			Random rnd = new Random(System.currentTimeMillis());
			entries = entryService.getSortedClubEntries(entries);
			boolean respectClubs = connector.isRespectClubs();
			int playerPerGroup = switch (connector.getSizeType()) {
				case PLAYER_PER_GROUP: yield connector.getGroupSize();
				// For FIX_SIZE this uses the entries left after seeding, divided by the group
				// count; it bounds the club loop below.
				case FIX_SIZE: yield entries.size() / connector.getGroupSize();
			};
			for (Entry entry : entries) {
				String entryClub = entry.getClub();
				long maximizedGroups = groups.stream().filter(gr -> gr.getEntries().size() == maxPlayerPerGroup).count();
				// Once the allowed number of groups reach the cap, the other groups may only fill
				// to one below it.
				boolean maxGroupsAllowed = maximizedGroups < maxGroupsWithMaxPlayer || maxGroupsWithMaxPlayer == 0;
				List<Group> possibleGroups = groups.stream()
						.filter(gr -> gr.getEntries().size() < (maxGroupsAllowed ? maxPlayerPerGroup : maxPlayerPerGroup - 1))
						.collect(Collectors.toList());
				if (respectClubs) {
					// prefer the groups with the fewest players of the same club
					for (int i = 0; i < playerPerGroup; i++) {
						int clubsInGroup = i;
						List<Group> clubGroups = possibleGroups.stream().filter(gr -> gr.countClubs(entryClub) <= clubsInGroup).collect(Collectors.toList());
						if (!clubGroups.isEmpty()) {
							possibleGroups = clubGroups;
							break;
						}
					}
				}
				// Picks one of the remaining groups at random; nextInt throws
				// IllegalArgumentException if the list is empty.
				Group group = possibleGroups.get(rnd.nextInt(possibleGroups.size()));
				groupModuleService.addEntry(group, entry);
			}
			// After the draw, each group's entries are put back in comparator order.
			groups.forEach(g -> g.getEntryList().sort(Comparator.comparing(GroupEntry::getEntry, Entry.QTTR_COMPARATOR)));
			// Saves first, then signals that games changed.
			cache.saveAll();
			cache.gamesChanged();
			log.info("Drawn group connector {}", connector.getId());
		}
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Example: PERCENT 25 of 10 entries gives 2 seeds (truncated).
	 */
	private int getSeededPlayer(Seed seed, int groupCount, int entrySize) {
		// A seed with no type counts as no seeding.
		if (seed.getType() == null) {
			return 0;
		}
		return switch(seed.getType()) {
			case NONE -> 0;
			case ALL -> entrySize;
			// Example: 3 groups with 2 seeds each gives 6, but never more than the number of
			// entries.
			case PER_GROUP -> Math.min(entrySize, groupCount * seed.getNumber());
			case PER_PLAYER -> seed.getNumber();
			case PERCENT -> (int) (entrySize * (seed.getNumber() / 100d));
		};
	}

	@Override
	public boolean isForClass(Class<? extends Connector> clazz) {
		return clazz.equals(GroupConnector.class);
	}

	@Override
	public boolean isValid(GroupConnector connector) {
		// Checks only the shape of the setup, not the seed, which is checked when drawing.
		return connector.getEntryList() != null && connector.getTo() instanceof GroupModule
				&& connector.getGroupSize() >= 2;
	}

	/**
	 * PERCENT must be 0 to 100, PER_GROUP 0 to the group size, PER_PLAYER 0 to the entry count;
	 * types without a range pass.
	 */
	private boolean isValid(Seed seed, int entrySize, Integer playerPerGroup) {
		if (SeedType.PERCENT.equals(seed.getType()) && (seed.getNumber() < 0 || seed.getNumber() > 100)) {
			return false;
		}
		if (SeedType.PER_GROUP.equals(seed.getType()) && (playerPerGroup == null || seed.getNumber() < 0 || seed.getNumber() > playerPerGroup)) {
			return false;
		}
		if (SeedType.PER_PLAYER.equals(seed.getType()) && (seed.getNumber() < 0 || seed.getNumber() > entrySize)) {
			return false;
		}
		return true;
	}

	@HostCall
	public void setGroupSize(GroupConnector connector, Integer groupSize) {
		// Checked here as well, so the connector is not touched and nothing is saved for bad
		// input.
		if (groupSize < 2)
			throw new IllegalArgumentException();
		connector.setGroupSize(groupSize);
		cache.saveAll();
		log.info("Changed group size of group connector {} to {}", connector.getId(), groupSize);
	}

	@HostCall
	public void setRespectClubs(GroupConnector connector, Boolean respectClubs) {
		connector.setRespectClubs(respectClubs);
		cache.saveAll();
		log.info("Changed respect clubs of group connector {} to {}", connector.getId(), respectClubs);
	}

	@HostCall
	public void setSizeType(GroupConnector connector, GroupSizeType sizeType) {
		// A null type is rejected before it can reach the draw's switch.
		if (sizeType == null)
			throw new NullPointerException();
		connector.setSizeType(sizeType);
		cache.saveAll();
		log.info("Changed group size type of group connector {} to {}", connector.getId(), sizeType);
	}

	@Override
	public void undoDraw(GroupConnector connector) {
		if (connector.getTo() instanceof GroupModule groupModule) {
			// The groups are fetched before the module's list is cleared, then each is removed
			// from the model.
			List<Group> toRemove = groupModule.getGroups();
			groupModule.getGroupList().clear();
			toRemove.forEach(ModelObject::remove);
			cache.saveAll();
			cache.gamesChanged();
			log.info("Undone draw of group connector {}", connector.getId());
		}
		else
			throw new IllegalArgumentException();
	}

	/**
	 * The dependencies are supplied through this constructor by Spring.
	 */
	public GroupConnectorService(final Cache cache, final EntryService entryService,
			final GroupModuleService groupModuleService, final ModuleService moduleService) {
		this.cache = cache;
		this.entryService = entryService;
		this.groupModuleService = groupModuleService;
		this.moduleService = moduleService;
	}
}
