/*
 * Stand-in for Gluon Glisten's Dialog (Glisten is not served by any registry here): a modal
 * window over the front window with the title on top, the content, and a row of buttons.
 */
package com.gluonhq.charm.glisten.control;

import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class Dialog<T> {

    private final Stage stage = new Stage();
    private final BorderPane pane = new BorderPane();
    private final HBox buttons = new HBox(6);
    private T result;

    public Dialog() {
        pane.setBottom(buttons);
        stage.setScene(new Scene(pane));
        stage.initModality(Modality.APPLICATION_MODAL);
        Window owner = frontWindow();
        if (owner != null) stage.initOwner(owner);
    }

    /** The last shown window that is still showing, popups left out; null when none is. */
    static Window frontWindow() {
        List<Window> stages = Window.getWindows().filtered(w -> w instanceof Stage);
        return stages.isEmpty() ? null : stages.get(stages.size() - 1);
    }

    public void setTitle(Node title) {
        pane.setTop(title);
    }

    public void setContent(Node content) {
        pane.setCenter(content);
    }

    public ObservableList<Node> getButtons() {
        return buttons.getChildren();
    }

    public void setOnShown(EventHandler<WindowEvent> handler) {
        stage.setOnShown(handler);
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void hide() {
        stage.hide();
    }

    /** Shows the dialog and returns its result once it is hidden. */
    public Optional<T> showAndWait() {
        stage.showAndWait();
        return Optional.ofNullable(result);
    }
}
