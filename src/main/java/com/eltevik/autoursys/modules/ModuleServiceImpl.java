package com.eltevik.autoursys.modules;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.network.protocoll.HostCall;

import javafx.scene.Node;

/**
 * Handles one kind of module. isForClass decides which module classes this service is responsible
 * for.
 */
public interface ModuleServiceImpl<T extends Module> {

	@HostCall
	public void accept(T module) throws CompetitionException;

	@HostCall
	public T create();

	/**
	 * The boolean flag sets the context in which the node will be shown.
	 */
	public Node createNode(T module, boolean readOnly);

	/**
	 * Called, if one game has finished.
	 * @param game the game
	 */
	@HostCall
	public void gameFinished(T module, Game game);
	
	/**
	 * Will be called, if a game result changed.
	 * @param game
	 * @param oldGR old result, may be null
	 * @param newGR new result, may be null too
	 */
	@HostCall
	public void gameResultChanged(T module, Game game, GameResult oldGR, GameResult newGR);

	public Integer getPlace(T module, Entry entry);

	public boolean isForClass(Class<? extends Module> clazz);

	/**
	 * Starts the module.
	 * @param module the module to start.
	 * @throws CompetitionException if some problems occurred.
	 */
	@HostCall
	public void start(T module) throws CompetitionException;
	
	/**
	 * Undoes the start of the module.
	 * @param module the module to undo start.
	 */
	@HostCall
	public void undoStart(T module);
}
