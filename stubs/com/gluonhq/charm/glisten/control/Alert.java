/*
 * Stand-in for Gluon Glisten's Alert (Glisten is not served by any registry here): a dialog
 * with the message and an OK button.
 */
package com.gluonhq.charm.glisten.control;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

public class Alert extends Dialog<ButtonType> {

    public Alert(javafx.scene.control.Alert.AlertType type, String message) {
        setTitle(new Label(type.name()));
        setContent(new Label(message));
        Button ok = new Button("OK");
        ok.setOnAction(e -> {
            setResult(ButtonType.OK);
            hide();
        });
        getButtons().add(ok);
    }
}
