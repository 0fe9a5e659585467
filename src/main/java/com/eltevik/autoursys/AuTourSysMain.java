/*
 * Boots the desktop application. JavaFX calls init, then start, and calls stop on shutdown. init
 * builds a lazily initialized Spring context and takes a single-instance lock unless -nolock is
 * passed. It then initializes every ServiceInitalizable bean in priority order and reports
 * progress to the preloader. start sets up the primary stage, loads every FxmlViewComponent and
 * shows the loader scene; showLoader and showMainFrame later swap scenes on that stage. The Spring
 * context and the stage sit in static fields that these static methods and getMainFrame share.
 */
package com.eltevik.autoursys;

import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.main.LoaderFrame;
import com.eltevik.autoursys.main.MainFrame;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.RunningInstanceException;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.peripherals.persistent.LoaderAction;
import com.eltevik.autoursys.view.FxmlViewComponent;
import com.eltevik.autoursys.view.OverviewFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import net.rgielen.fxweaver.core.FxWeaver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public class AuTourSysMain extends Application {

	private static final Logger log = LoggerFactory.getLogger( AuTourSysMain.class );

	/**
	 * Set in start before the first showLoader call. showLoader and showMainFrame replace its
	 * scene and need it to be non-null, so they must not run before start.
	 */
	private static Stage mainFrame;
	/**
	 * Created in init and closed in stop; every bean lookup in this class goes through it.
	 */
	private static ConfigurableApplicationContext applicationContext;

	/**
	 * Builds a new loader scene on each call and puts it on the main stage. A null action, as
	 * start passes, only shows the loader. SHOW_CREATE and IMPORT_FILE also trigger the matching
	 * method on the LoaderFrame bean.
	 */
	public static void showLoader( LoaderAction action ) {
		FxWeaver fxWeaver = applicationContext.getBean( FxWeaver.class );
		Scene loaderScene = new Scene( (Parent) fxWeaver.loadView( LoaderFrame.class ) );
		loaderScene.getStylesheets().add( "styles/mainStyles.css" );
		mainFrame.setScene( loaderScene );

		LoaderFrame loaderFrameBean = applicationContext.getBean( LoaderFrame.class );
		if ( action != null ) {
			switch ( action ) {
				case SHOW_CREATE -> loaderFrameBean.showCreate();
				case IMPORT_FILE -> loaderFrameBean.importFile();
				default -> {
					// nothing to do
				}
			}
		}
	}

	public static void showMainFrame() {
		// Show Main frame
		FxWeaver fxWeaver = applicationContext.getBean( FxWeaver.class );
		// The main view is loaded with the lang/help resource bundle and gets a 1024 by 768 scene.
		Scene mainScene = new Scene( (Parent) fxWeaver.loadView( MainFrame.class, ResourceBundle.getBundle( "lang/help" ) ), 1024, 768 );
		mainScene.getStylesheets().add( "styles/mainStyles.css" );
		mainFrame.setScene( mainScene );

		// show overview
		OverviewFrame overviewFrame = applicationContext.getBean( OverviewFrame.class );
		overviewFrame.show();
	}

	@Override
	public void init() {
		log.info( "Init AuTourSysMain" );

		// let only severe java util logging records through the root handlers
		java.util.logging.Logger root = java.util.logging.Logger.getLogger( "" );
		for ( Handler handler : root.getHandlers() ) {
			handler.setLevel( Level.SEVERE );
		}
		
		String[] args = getParameters().getRaw().toArray( new String[0] );
		// With lazy initialization, beans are created when they are first requested, so the
		// getBean and getBeansOfType calls below are what build SystemService and the services.
		applicationContext = new SpringApplicationBuilder()
				.lazyInitialization( true )
				.sources( Main.class )
				.run( args );
		
		SystemService systemService = applicationContext.getBean( SystemService.class );

		log.info( "Version {}", systemService.getVersion() );
		
		// Passing -nolock skips the lock and allows a second instance. If an instance is already
		// running, this one shows a dialog and exits with code 0; any other lock failure exits
		// with code 2.
		if ( !Arrays.asList( args ).contains( "-nolock" ) ) {
			try {
	            systemService.lockInstance();  
				}
	            catch ( RunningInstanceException e ) {
	            	log.info( "Instance is already running" );
	            	JOptionPane.showMessageDialog( null,
	            			"Eine Instanz des Programms ist bereits offen." );
	            	System.exit( 0 );
	            } 
				catch ( Exception e ) {
	            	log.error( "Failed to lock instance" );
	            	log.error( "Caused by ", e );
	            	System.exit( 2 );
	            }
		}
		notifyPreloader( new Preloader.ProgressNotification( 0. ) );
        
		log.info( "Starting system..." );
		long startUpTime = System.nanoTime();
		List<ServiceInitalizable> toInitialize = new ArrayList<>( applicationContext.getBeansOfType( ServiceInitalizable.class ).values() );
		// Lower initPrio values run first, and services whose initPrio is null run after all
		// others.
		toInitialize.sort( Comparator.comparing( ServiceInitalizable::initPrio, Comparator.nullsLast( Comparator.naturalOrder() ) ) );
		
		// Progress is step divided by the service count plus two. With three services it reports
		// 0.2, 0.4 and 0.6, then jumps to 1 after the loop.
		int steps = toInitialize.size() + 2;
		int step = 0;
		for( ServiceInitalizable service : toInitialize ) {
			try {
				service.initialize();
				step++;
				notifyPreloader( new Preloader.ProgressNotification( (double) step / steps ) );
				// The replaceAll drops everything from the first "$$" on, so a generated subclass
				// name such as FooService$$Proxy is logged as FooService.
				log.info( "{} initialized", service.getClass().getSimpleName().replaceAll( "\\$\\$.*",  "" ) );
			} catch ( Exception e ) {
				log.error( "Failed to load service {}", service.getClass() );
				log.error( "Caused by", e );
				// The exit code is the one-based position of the failing service: exit code 1 if
				// the first service fails, 3 if the third fails.
				System.exit( step + 1 );
			}
		}

		notifyPreloader(new Preloader.ProgressNotification( 1. ) );
		log.info( "... Java FX started" );
		startUpTime = System.nanoTime() - startUpTime;
		// Nanoseconds divided by one billion give seconds, so 2,500,000,000 ns is logged as 2.5.
		log.info( "Started in {}s", (double) startUpTime / (1000 * 1000 * 1000) );
		GameCaller gameCaller = applicationContext.getBean( GameCaller.class ); 
		// Reached only after every service has initialized, since a failure ends the process
		// inside the loop.
		gameCaller.setEnabled( true );
	}

	@Override
	public void start( Stage primaryStage ) {
		log.info( "Start primary stage" );
		SystemService systemService = applicationContext.getBean( SystemService.class );
		// With implicit exit off, closing windows does not end the JavaFX runtime; the close
		// request of the primary stage goes to SystemService.closeApplication instead.
		Platform.setImplicitExit( false );
		primaryStage.setTitle( "poinTT Tournament" );
		primaryStage.getIcons().add( new Image( this.getClass().getClassLoader().getResourceAsStream( "images/icon.png" ) ) );
		primaryStage.setOnCloseRequest( systemService::closeApplication );

		applicationContext.getBeansOfType( FxmlViewComponent.class ).values().forEach( FxmlViewComponent::load );
		// Must be assigned before showLoader, which sets the scene on this stage.
		mainFrame = primaryStage;
		primaryStage.show();
		showLoader( null );
	}
	
	@Override
	public void stop() {
		// The Spring context is closed first, then the JavaFX platform is told to exit.
		applicationContext.close();
		Platform.exit();
	}

	static public Stage getMainFrame() {
		return mainFrame;
	}
}
