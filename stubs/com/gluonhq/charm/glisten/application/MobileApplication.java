/*
 * Stand-in for Gluon Glisten's MobileApplication (Glisten is not served by any registry here):
 * a plain JavaFX Application that shows views registered by name in its window.
 */
package com.gluonhq.charm.glisten.application;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public abstract class MobileApplication extends Application {

    public static final String HOME_VIEW = "home";

    private static MobileApplication instance;

    private final Map<String, Supplier<Node>> viewFactories = new HashMap<>();
    private final Map<String, Node> views = new HashMap<>();
    private StackPane root;

    public static MobileApplication getInstance() {
        return instance;
    }

    /** Registers the factory of a view; it is called once, when the view is first shown. */
    public void addViewFactory(String name, Supplier<Node> factory) {
        viewFactories.put(name, factory);
    }

    public void switchView(String name) {
        root.getChildren().setAll(views.computeIfAbsent(name, n -> viewFactories.get(n).get()));
    }

    /**
     * This stub puts the home view straight into a plain StackPane scene, whereas Glisten wraps
     * views in its own scene with an app bar and glass pane.
     */
    @Override
    public void start(Stage stage) {
        instance = this;
        root = new StackPane();
        switchView(HOME_VIEW);
        stage.setScene(new Scene(root));
        stage.show();
    }
}
