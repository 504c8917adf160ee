/*
 * Starts the app on one image file. init registers the home view's factory, which loads the image
 * and shows it. Each press of the button opens a new mark-up dialog on that image and writes the
 * dialog's answer into a label.
 */
package com.cloudease.animation;

import app.screenshot.ScreenshotDialog;

import com.gluonhq.charm.glisten.application.MobileApplication;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * The program's start. Its home view shows the image file named by the first argument, a button
 * that opens the mark-up dialog on it, and the dialog's result. Setting: root.dir, the folder
 * where the dialog saves its PNGs.
 */
public class AnimationApplication extends MobileApplication {

    @Override
    public void init() {
        addViewFactory(HOME_VIEW, this::createHomeView);
    }

    private Node createHomeView() {
        // The first program argument is required; with none, get(0) throws.
        Image image = new Image(new File(getParameters().getRaw().get(0)).toURI().toString());
        Label result = new Label();
        Button markUp = new Button("标注图片");
        // A saved result shows the name and its size cut to whole pixels; a cancelled one shows
        // 已取消.
        markUp.setOnAction(e -> result.setText(new ScreenshotDialog(image).showAndWait()
                .map(saved -> "已保存 " + saved.getKey() + "，" + (int) saved.getValue().getX()
                        + " × " + (int) saved.getValue().getY() + " 像素")
                .orElse("已取消")));
        VBox home = new VBox(10, new ImageView(image), markUp, result);
        home.setStyle("-fx-padding: 10");
        return home;
    }

    /** The folder where the dialog saves its PNGs, made if missing. */
    public static File getRootDir() {
        File dir = new File(System.getProperty("root.dir", System.getProperty("user.home") + "/.animation"));
        // mkdirs returns false for an existing folder, and that result is ignored, so repeated
        // calls return the same folder.
        dir.mkdirs();
        return dir;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
