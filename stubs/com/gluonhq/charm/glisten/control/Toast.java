/*
 * Stand-in for Gluon Glisten's Toast (Glisten is not served by any registry here): the text
 * for a few seconds in a popup at the front window's lower edge, below its controls so that it
 * takes none of their clicks.
 */
package com.gluonhq.charm.glisten.control;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class Toast {

    private final String text;

    public Toast(String text) {
        this.text = text;
    }

    public void show() {
        Window owner = Dialog.frontWindow();
        if (owner == null) return;
        Label label = new Label(text);
        label.setStyle("-fx-background-color: #333333cc; -fx-text-fill: white; -fx-padding: 8 16;"
                + " -fx-background-radius: 16");
        Popup popup = new Popup();
        popup.getContent().add(label);
        popup.show(owner, owner.getX() + 20, owner.getY() + owner.getHeight() + 4);
        PauseTransition pause = new PauseTransition(Duration.seconds(3));
        pause.setOnFinished(e -> popup.hide());
        pause.play();
    }
}
