/*
 * Holds the business operations on competitions: creating and naming them, adding phases and
 * handicaps, starting and undoing a start, tracking progress and places, and cleaning up on
 * removal. Each mutating operation changes the model object and then calls cache.saveAll() to
 * persist it. The lifecycle runs from IN_WORK to STARTED through start, and to FINISHED once
 * gameFinished sees every phase module finished; undoStart returns to IN_WORK while all phases are
 * still WAITING. Validity checks and per-phase places are handed to the handicap, entry list and
 * phase services. The all list is set only when initialize runs.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.competition.handicap.Handicap;
import com.eltevik.autoursys.competition.handicap.HandicapService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.NoEntriesException;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;
import com.eltevik.autoursys.player.Player;

import java.util.List;
import java.util.Objects;

import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class CompetitionService implements ObjectRemover, ServiceInitalizable {

    private final PhaseService phaseService;

    private final EntryListService entryListService;

    private final HandicapService handicapService;

    private final Cache cache;

    /**
     * Competition list taken from the cache; it stays null until initialize runs, and the
     * competitions frame reads it through getAll.
     */
    @Getter
    private ObservableList<Competition> all;

    @HostCall
    public void addHandicap(Competition competition) {
        // A handicap can only be added while the competition is editable; otherwise
        // IllegalArgumentException is thrown.
        if (!competition.isEditable()) {
            throw new IllegalArgumentException();
        }

        // A new Handicap created by the cache is set as the competition's handicap.
        competition.setHandicap(cache.create(Handicap.class));
        cache.saveAll();
    }

    @HostCall
    public Phase addPhase(Competition competition, Phase parent) {
        if (!competition.isEditable()) {
            throw new IllegalArgumentException();
        }
        // A null parent is rejected here; only createCompetition passes null, to make the start
        // phase.
        if (parent == null) {
            throw new NullPointerException();
        }
        val newPhase = createPhase(competition, parent);
        cache.saveAll();
        log.info("Added phase {} to competition {}", newPhase.getId(), competition.getId());
        return newPhase;
    }

    @Override
    @HostCallOnly
    public void beforeRemove(ModelObject object) {
        // Only competitions are handled, matching forClass; removing one also removes its entry
        // list and every one of its phases.
        if (object instanceof Competition competition) {
            // delete entry list
            competition.getEntryList().remove();

            competition.getPhases().forEach(ModelObject::remove);
        }
    }

    /**
     * Progress is finished games over all games, summed across every phase that has a module; for
     * example, modules with 10 and 6 games, of which 4 and 6 are done, give 10 / 16 = 0.625.
     */
    public void calculateProgress(Competition comp) {
        val allGames = comp.getPhases().stream().map(Phase::getModule)
                .filter(Objects::nonNull)
                .mapToInt(Module::getAllGameSize)
                .sum();
        val doneGames = comp.getPhases().stream().map(Phase::getModule)
                .filter(Objects::nonNull)
                .mapToInt(Module::getFinishedGameSize)
                .sum();
        // The cast to double keeps the quotient fractional; integer division would turn 10 / 16
        // into 0.
        comp.setProgress(((double) doneGames) / allGames);
    }

    @HostCall
    public Competition createCompetition(String name, Color color, EntryListType entryListType,
                                         CompetitionTemplate template) {
        // The steps run in order: the color and name setters each validate and save, the start
        // phase is created without a parent, and the entry list of the chosen type is attached.
        // Only then does the template build on the prepared competition, before a final save.
        val newCompetition = cache.create(Competition.class);
        setColor(newCompetition, getWebColor(color));
        setName(newCompetition, name);
        var startPhase = createPhase(newCompetition, null);
        newCompetition.setStartPhase(startPhase);

        entryListService.setEntryList(newCompetition, entryListType);

        template.build(newCompetition);
        cache.saveAll();
        log.info("Created competition {}", newCompetition.getId());
        return newCompetition;
    }

    /**
     * Adds the phase to the competition's phase set, linked to the parent first (if one is given,
     * else callers make it the start phase), so listeners of the set see it in the tree.
     */
    private Phase createPhase(Competition competition, Phase parent) {
        val newPhase = cache.create(Phase.class);
        newPhase.setCompetition(competition);
        newPhase.setName("Neue Phase");
        if (parent != null) {
            newPhase.setParent(parent);
            // The parent link is kept both ways: the child points to the parent and also sits in
            // the parent's children list, which getPlace walks.
            parent.getChildren().add(newPhase);
        }
        competition.getPhaseSet().add(newPhase);
        return newPhase;
    }

    @HostCall
    public void delete(Competition competition) {
        competition.remove();
        cache.saveAll();
        log.info("Deleted competition {}", competition.getId());
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        // Matches only the exact Competition class, because equals is used rather than an
        // assignability check.
        return clazz.equals(Competition.class);
    }

    @HostCall
    public void gameFinished(Game game) {
        // The competition is reached through the game's module, and games are accepted only while
        // it is STARTED.
        val competition = game.getModule().getCompetition();
        if (!competition.getState().equals(CompetitionState.STARTED)) {
            throw new IllegalArgumentException();
        }
        // Update competition state
        if (competition.getPhases().stream().map(Phase::getModule).allMatch(Module::isFinished)) {
            competition.setState(CompetitionState.FINISHED);
        }
        // Update competition progress
        calculateProgress(competition);
    }

    public Integer getPlace(Competition competition, Entry entry) {
        // Places exist only for finished competitions; otherwise the result is null.
        if (!competition.isFinished()) {
            return null;
        }
        Phase startPhase = competition.getStartPhase();
        return getPlace(startPhase, entry);
    }

    /**
     * Depth-first search that prefers the deepest phase holding the entry. If this phase's module
     * contains the entry, children are tried in order and the first non-null place wins; only when
     * no child yields a place does phaseService rank the entry within this phase. For example, an
     * entry in the start phase and in its child final gets the final's place.
     */
    private Integer getPlace(Phase phase, Entry entry) {
        if (phase.getModule().getEntries().contains(entry)) {
            for (Phase child : phase.getChildren()) {
                val place = getPlace(child, entry);
                if (place != null) {
                    return place;
                }
            }
            return phaseService.getPlace(phase, entry);
        }
        return null;
    }

    public List<Competition> getPlayerCompetitions(Player player) {
        if (player == null) {
            throw new NullPointerException("Because player is null");
        }
        // Scans every cached competition and keeps those whose entry list contains the player.
        return cache.getCompetitions().stream()
                .filter(comp -> comp.getEntryList().contains(player))
                .toList();
    }

    public String getWebColor(Color color) {
        // A null color falls back to the default; otherwise each channel from 0.0 to 1.0 is scaled
        // to 0 to 255 and truncated, so Color.color(1.0, 0.5, 0.0) gives 255, 127 and 0, which
        // format as "#FF7F00".
        return color == null ? "#006633"
                : String.format("#%02X%02X%02X",
                (int) (color.getRed() * 255),
                (int) (color.getGreen() * 255),
                (int) (color.getBlue() * 255));
    }

    @Override
    public void initialize() {
        all = cache.getCompetitions();
    }

    public boolean isValid(Competition competition) {
        // No handicap counts as valid; the && chain short-circuits, so later checks are skipped
        // once one fails.
        val validHandicap = competition.getHandicap() == null || handicapService.isValid(competition.getHandicap());
        return validHandicap && entryListService.isValid(competition.getEntryList()) &&
                phaseService.isValid(competition.getPhases());
    }

    @HostCall
    public void removeClickttLink(Competition competition) {
        // Clearing both the hash and the file unlinks the competition from ClickTT.
        competition.setClickTTHash(null);
        competition.setClickTTFile(null);
        cache.saveAll();
    }

    @HostCall
    public void removeHandicap(Competition comp) {
        if (!comp.isEditable()) {
            throw new IllegalArgumentException();
        }

        val oldHandicap = comp.getHandicap();
        // The handicap is detached before the old one is removed; when there was none, only the
        // save runs.
        comp.setHandicap(null);
        if (oldHandicap != null) {
            oldHandicap.remove();
        }
        cache.saveAll();
    }

    @HostCall
    public void setColor(Competition competition, String webColor) {
        // A null color falls back to the same default that getWebColor uses.
        competition.setColor(webColor == null ? "#006633" : webColor);
        cache.saveAll();
        log.info("Set competition {} color to {}", competition.getId(), competition.getName());
    }

    @HostCall
    public void setName(Competition competition, String name) {
        // The name is trimmed and must not be blank, so "  A  " is stored as "A" and "   " throws;
        // a null name fails at trim.
        val compName = name.trim();
        if (compName.isEmpty()) {
            throw new IllegalArgumentException();
        }
        competition.setName(compName);
        cache.saveAll();
        log.info("Set competition {} name to {}", competition.getId(), competition.getName());
    }

    @HostCall
    public void start(Competition competition) throws CompetitionException {
        // Start is allowed only from IN_WORK. The checks run in order, so an empty draw list
        // throws NoEntriesException before validity is looked at.
        if (!competition.getState().equals(CompetitionState.IN_WORK)) {
            throw new IllegalArgumentException();
        }

        if (competition.getEntryList().getEntriesToDraw().isEmpty()) {
            throw new NoEntriesException();
        } else if (!isValid(competition)) {
            throw new CompetitionException("Klasse nicht bereit zum Start");
        }

        competition.setState(CompetitionState.STARTED);
        cache.saveAll();
        log.info("Competition {} started", competition.getId());
    }

    @HostCall
    public void undoStart(Competition competition) throws CompetitionException {
        // Undo is refused as soon as any phase has left WAITING.
        if (competition.getPhases().stream().anyMatch(phase -> !phase.getState().equals(PhaseState.WAITING))) {
            throw new CompetitionException("Eine Phase läuft gerade");
        }

        competition.setState(CompetitionState.IN_WORK);
        cache.saveAll();
        log.info("Competition {} start undone", competition.getId());
    }

}
