/*
 * Shows an in-app help layer over the main window. show() walks the visible node tree of the main
 * frame's scene and puts a clickable rectangle into main for every node that has accessible text.
 * Clicking a rectangle stores its node in selected, which moves the highlight onto that node,
 * anchors the connector line and its cap at the highlight's center, and cuts a hole in the overlay
 * so the node shows through. The help pane's title and label are bound to the selected node's
 * accessible text and help. Size changes reposition everything, and close() removes the rectangles
 * and clears the selection.
 */
package com.eltevik.autoursys.misc.help;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.view.AbstractNode;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HelpOverlay extends AbstractNode {
	
	private static final Logger log = LoggerFactory.getLogger(HelpOverlay.class);
	
	private final SystemService systemService;
	
	@FXML
	private Pane main;
	@FXML
	private Pane overlay;
	@FXML
	private TitledPane helpPane;
	@FXML
	private Label helpLabel;
	@FXML
	private Rectangle highlight;
	@FXML
	private Line toHighlight;
	@FXML
	private Circle toHLCap;
	
	/**
	 * Only a flag: show() and setShow set it, close() clears it, and callers read it through
	 * showProperty.
	 */
	private final BooleanProperty show = new SimpleBooleanProperty();
	/**
	 * Holds the node whose selection rectangle was last clicked. Its listener and the bindings in
	 * initialize react to it.
	 */
	private final ObjectProperty<Node> selected = new SimpleObjectProperty<>();

	@FXML
	private void close() {
		// The selection rectangles are found by their style class, and removing the clip makes the
		// whole overlay opaque again.
		main.getChildren().removeIf(c -> c.getStyleClass().contains("ptt-help"));
		overlay.setClip(null);
		this.selected.set(null);
		this.show.set(false);
	}
	
	// Adds a clickable rectangle for every visible node that has an accessible text
	private void createSelectionRects(Parent parent) {
		// Invisible nodes are skipped together with their subtree. Descendants are handled before
		// their parent, and each rectangle is inserted at index 1, so a parent's rectangle ends up
		// below its children's rectangles and inner nodes get the click. Index 1 requires main to
		// already hold at least one child.
		parent.getChildrenUnmodifiable().forEach(c -> {
			if (!c.isVisible())
				return;
			if (c instanceof Parent)
				createSelectionRects((Parent) c);
			if (c.getAccessibleText() != null) {
				Rectangle rect = new Rectangle();
				rect.getStyleClass().add("ptt-help");
				// The rectangle keeps a link to its node so that updateRects can reposition it and
				// onSelect can read it back.
				rect.setUserData(c);
				rect.setOnMouseClicked(e -> onSelect(e));
				main.getChildren().add(1, rect);
			}
		});
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		this.selected.addListener((observable, oldValue, newValue) -> onSelectionChanged(newValue));
		this.main.getStylesheets().add("styles/help.css");
		// The update is deferred through runInFX so the rectangles are measured again after the
		// resize.
		this.main.widthProperty().addListener((observable, oldValue, newValue) -> systemService.runInFX(this::updateRects));
		this.main.heightProperty().addListener((observable, oldValue, newValue) -> systemService.runInFX(this::updateRects));
		// While nothing is selected, the title shows a prompt instead of a node's accessible text.
		this.helpPane.textProperty().bind(Bindings.when(this.selected.isNotNull())
				.then(Bindings.selectString(this.selected, "accessibleText"))
				.otherwise("Selektiere ein Element"));
		this.helpLabel.textProperty().bind(Bindings.select(this.selected, "accessibleHelp"));
		this.highlight.visibleProperty().bind(this.selected.isNotNull());
		this.highlight.managedProperty().bind(this.helpPane.visibleProperty());
		// The line ends at the help pane's center, for example layoutX 100 with width 200 gives
		// endX 200. Its start is set in onSelectionChanged.
		this.toHighlight.endXProperty().bind(this.helpPane.layoutXProperty().add(this.helpPane.widthProperty().divide(2)));
		this.toHighlight.endYProperty().bind(this.helpPane.layoutYProperty().add(this.helpPane.heightProperty().divide(2)));
		this.toHighlight.visibleProperty().bind(this.highlight.visibleProperty());
		this.toHighlight.managedProperty().bind(this.toHighlight.visibleProperty());
		this.toHLCap.visibleProperty().bind(this.highlight.visibleProperty());
		this.toHLCap.managedProperty().bind(this.toHLCap.visibleProperty());
	}
	
	private void moveRectToNode(Node node, Rectangle rect) {
		// Goes through scene coordinates, so the rectangle covers the node in main's coordinate
		// space however deeply the node is nested.
		Bounds sceneBounds = node.localToScene(node.getLayoutBounds());
		Bounds localBounds = this.main.sceneToLocal(sceneBounds);
		rect.setX(localBounds.getMinX());
		rect.setY(localBounds.getMinY());
		rect.setWidth(localBounds.getWidth());
		rect.setHeight(localBounds.getHeight());
	}
	
	private void onSelect(MouseEvent event) {
		if (event.getSource() instanceof Rectangle rect) {
			this.selected.set((Node) rect.getUserData());
		}
	}
	
	private void onSelectionChanged(Node newValue) {
		if (newValue != null) {
			this.moveRectToNode(newValue, this.highlight);
			// This is the center of the highlight, for example x 10 with width 40 gives 30.
			double toHLCapX = this.highlight.getX() + this.highlight.getWidth() / 2,
					toHLCapY = this.highlight.getY() + this.highlight.getHeight() / 2;
			this.toHighlight.setStartX(toHLCapX);
			this.toHighlight.setStartY(toHLCapY);
			this.toHLCap.setCenterX(toHLCapX);
			this.toHLCap.setCenterY(toHLCapY);

			// Deferred so the overlay clip is rebuilt for the new highlight.
			systemService.runInFX(this::updateRects);
		}
	}
	
	public void setShow(boolean show) {
		this.show.set(show);
	}
	
	public void show() {
		// Rectangles from an earlier call are removed so repeated calls don't stack duplicates.
		this.main.getChildren().removeIf(c -> c.getStyleClass().contains("ptt-help"));
		Parent parent = AuTourSysMain.getMainFrame().getScene().getRoot();
		createSelectionRects(parent);
		this.updateRects();
		this.setShow(true);
	}

	public BooleanProperty showProperty() {
		return this.show;
	}

	private void updateRects() {
		this.main.getChildren().forEach(c -> {
			// Rectangles without user data are left where they are.
			if (c instanceof Rectangle rect && rect.getUserData() != null) {
				this.moveRectToNode((Node) rect.getUserData(), rect);
			}
		});
		if (this.selected.get() != null) {
			this.moveRectToNode(this.selected.get(), this.highlight);
			// Cut the highlighted area out of the overlay
			Shape clip = Shape.subtract(new Rectangle(0, 0, main.getWidth(), main.getHeight()),
					new Rectangle(this.highlight.getX() + 2, this.highlight.getY() + 2,
							this.highlight.getWidth() - 4, this.highlight.getHeight() - 4));
			this.overlay.setClip(clip);
		}
	}

	public HelpOverlay(final SystemService systemService) {
		this.systemService = systemService;
	}

}
