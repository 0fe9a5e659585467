package com.eltevik.autoursys.gamecaller;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.properties.PropKeys;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Class responsible for calling waiting games and assigning them to tables.
 *
 */
@Service
public class GameCaller implements ServiceInitalizable {

	/** Services and instances **/
	private static final Logger log = LoggerFactory.getLogger(GameCaller.class);
	private final Cache cache;
	private final SystemService system;
	private final PropertyService propertyService;
	private final GameService gameService;
	private final PrinterService printerService;
	private final TableService tableService;

	/** Properties **/
	//Enabled property
	private final BooleanProperty enabled = new SimpleBooleanProperty(false);

	//Call order property
	private final ObjectProperty<CallOrder> callOrder = new SimpleObjectProperty<>();
	
	/**
	 * 
	 * @return The callOrder property, with one of {@link CallOrder}
	 */
	public ObjectProperty<CallOrder> callOrderProperty() {
		return callOrder;
	}

	/**
	 * The enabled property
	 * @return
	 */
	public BooleanProperty enabledProperty() {
		return enabled;
	}

	/**
	 * Returns the currently chosen call order for games. Returns a {@link CallOrder} object.
	 * @return
	 */
	public CallOrder getCallOrder() {
		return callOrder.get();
	}

	/**
	 * Returns a free and usable table for the game.
	 * @param game              The game to play
	 * @return                  The Table
	 * @throws NoFreeTableException       If no table is currently free
	 * @throws NoMatchingTableException   If no free table accepts the game's competition
	 */
	private Table getTable(Game game) throws NoFreeTableException, NoMatchingTableException {
		List<Table> tables = cache.getTables();
		// Thrown only when every table is busy or disabled, which tells the caller to stop trying
		// further games this round.
		if(tables.stream().allMatch(t -> !t.isFree() || !t.isEnabled())) {
			throw new NoFreeTableException();		//No tables are free 
		}

		//Get competition and check table requisites, if mismatching throw NoMatchingTableException
		Competition competition = game.getModule().getCompetition();
		// Among usable tables, an empty accepted list means any competition fits. Lowest call
		// number wins, tables without one come last, and name breaks ties.
		Optional<Table> res =  tables.stream()
				.filter(Table::isEnabled)
				.filter(Table::isFree)
				.filter(table -> table.getAcceptedCompetitions().isEmpty() ||  table.getAcceptedCompetitions().contains(competition))
				.min(Comparator.comparing(Table::getCallNumber, Comparator.nullsLast(Comparator.naturalOrder()))
						.thenComparing(Table::getName));
		if(res.isPresent()) {
			return res.get();
		}
		// Free tables exist but none accepts this competition, so the caller may still try other
		// games.
		throw new NoMatchingTableException();
	}

	/**
	 * Returns a sorted list of all currently waiting games.
	 * The order depends on the currently chosen call order property.
	 * @return A list of waiting games
	 */
	public List<Game> getWaitingGames() {
		// Throws if no call order has been set yet, since getCallOrder would then return null.
		return cache.getGames().stream()
				.filter(Game::isWaiting)
				.sorted(getCallOrder().getComparator())
				.collect(Collectors.toList());
	}

	@Override
	public void initialize() {
		String name = propertyService.getProperty(PropKeys.GAME_CALLER_ORDER);
		// valueOf throws if the stored property does not exactly match a constant name, so the
		// stored value must be FIFO, PAUSE or PRIO.
		callOrder.set(CallOrder.valueOf(name));
		// Added after the initial set so that loading the stored value does not write it straight
		// back.
		callOrder.addListener((observable, oldValue, newValue) -> {
			//Persist value changes
			propertyService.setProperty(PropKeys.GAME_CALLER_ORDER, newValue.toString());
		});
	}

	public boolean isEnabled() {
		return enabled.get();
	}

	public void setEnabled(boolean enabled) {
		this.enabled.set(enabled);
	}

	/**
	 * fixedDelay means the next run waits one second after the previous one returns, so runs never
	 * overlap from the scheduler.
	 */
	@Scheduled(fixedDelay = 1, timeUnit=TimeUnit.SECONDS)
	public void scheduled() {
		//Run startGames method in JavaFX thread
		system.runInFX(this::startGames);
	}

	/**
	 * 
	 * @param game               The game to start
	 * @param table               The table
	 */
	private void startGameAtTable(Game game, Table table) {
		// The table is assigned before the state changes to RUNNING, so the game is bound to a
		// table when it starts running.
		tableService.setGame(table, game);
		game.setStarted(LocalDateTime.now());
		game.changeState(GameState.RUNNING);
		printerService.printGame(game);
		MessageService.showInfo("Gestartet", game.nameProperty().get() + " gestartet");
	}

	/**
	 * This method runs once per second and does nothing unless the game caller is {@link #enabled}.
	 * Checks all tables for possible games from their queues.
	 * Then checks all waiting games in call order.
	 * If possible, a call is made.
	 */
	public synchronized void startGames() {
		//If not enabled, don't run
		if(!isEnabled()) {
			return;
		}
		boolean changes = false;
		try {
			//Iterate over all tables and check the queues for games
			for(Table table : cache.getTables()) {
				// Table queues are served before the global call order, so queued games get first
				// claim on their own table.
				if(table.getGame() == null && !table.getWaitingGames().isEmpty()) {
					//Table is free, check if any waiting game can assigned
					// Create local ref to table queue
					List<Game> waiting = new ArrayList<>(table.getWaitingGames());
					for(int i = 0; i < waiting.size(); ++i) {
						//Check if the waiting game is blocked
						if(!gameService.isBlocked(waiting.get(i))) {
							//Game is not blocked, start it at the table
							startGameAtTable(table.getWaitingGameList().remove(i), table);
							changes = true;
							// Only one game can start per table, so the scan stops at the first
							// unblocked one.
							break;
						}
					}
				}
			}

			//Get waiting games according to the chosen call order
			List<Game> games = getWaitingGames();
			for(Game nextGame : games) {
				//If this game is blocked, skip it until the block resolves
				if(gameService.isBlocked(nextGame)) {
					continue;
				}
				//Game is not blocked, try to assign a table for it
				try {
					Table table = getTable(nextGame);
					//Found a fully usable table, let this game run there
					startGameAtTable(nextGame, table);
					changes = true;
				} catch(NoMatchingTableException e) {
					//No table for this game was found, try next game
					continue;
				} catch(NoFreeTableException e) {
					//All tables are occupied, break this loop
					break;		
				}
			}
			//If any changes occurred, save the game data
			if(changes) {
				// Saving happens once per run and only when something started, not once per game.
				cache.saveAll();
				cache.gamesChanged();
				log.info("Games started");
			}

		} catch(Exception e) {
			log.error("Starting game failed: ", e);
		}
	}


	public GameCaller(final Cache cache,
			final SystemService system,
			final PropertyService propertyService,
			final GameService gameService,
			final PrinterService printerService,
			final TableService tableService) {
		this.cache = cache;
		this.system = system;
		this.propertyService = propertyService;
		this.gameService = gameService;
		this.printerService = printerService;
		this.tableService = tableService;
	}

}
