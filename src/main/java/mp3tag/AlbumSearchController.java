package mp3tag;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import mp3tag.property.PropertyFileHandler;
import mp3tag.tagManager.AbstractTagManager;
import mp3tag.tagManager.AlbumListObject;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Asks the tag managers for albums and lets the user choose one in a window.
 */
public class AlbumSearchController {
    private static final Logger logger = Logger.getLogger(AlbumSearchController.class);
    private final ResourceBundle bundle;
    private final Map<AbstractTagManager, AlbumListObject> results = new LinkedHashMap<>();
    private AbstractTagManager currentTagManager;
    private IOException searchError;

    public AlbumSearchController(ResourceBundle bundle, List<AbstractTagManager> tagManagers) {
        this.bundle = bundle;
        for (AbstractTagManager tagManager : tagManagers) {
            try {
                AlbumListObject albumListObject = tagManager.searchAlbums();
                logger.info(tagManager.getName() + " found " + albumListObject.getTotalResults() + " albums");
                if (albumListObject.getTotalResults() > 0) {
                    results.put(tagManager, albumListObject);
                }
            } catch (IOException e) {
                logger.error("Cannot search albums with " + tagManager.getName(), e);
                searchError = e;
            }
        }
        currentTagManager = results.keySet().stream().findFirst().orElse(null);
    }

    /**
     * Throws the search error when no manager found albums and one of them failed.
     */
    public AlbumListObject getAlbumListObject() {
        if (currentTagManager == null && searchError != null) {
            throw new UncheckedIOException(searchError);
        }
        return results.get(currentTagManager);
    }

    public AbstractTagManager getCurrentTagManager() {
        return currentTagManager;
    }

    public void createAlbumWindow(StringProperty dialogResult) {
        Stage stage = new Stage();
        FlowPane albums = new FlowPane(10, 10);
        albums.setPadding(new Insets(10));
        HBox managerButtons = new HBox(10);
        managerButtons.setPadding(new Insets(10));
        for (AbstractTagManager tagManager : results.keySet()) {
            Button button = new Button(tagManager.getName());
            button.setDisable(tagManager == currentTagManager);
            button.setOnAction(event -> {
                currentTagManager = tagManager;
                managerButtons.getChildren().forEach(node -> node.setDisable(node == button));
                showAlbums(albums, dialogResult, stage);
            });
            managerButtons.getChildren().add(button);
        }
        showAlbums(albums, dialogResult, stage);
        ScrollPane scrollPane = new ScrollPane(albums);
        scrollPane.setFitToWidth(true);
        BorderPane root = new BorderPane(scrollPane, managerButtons, null, null, null);
        root.getStyleClass().add("myDialog");
        Scene scene = new Scene(root, 720, 520);
        scene.getStylesheets().add(getClass().getClassLoader().getResource("fxml/" + PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY")).toString());
        stage.setScene(scene);
        stage.setTitle(bundle.getString("albumSearch.title"));
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.show();
    }

    private void showAlbums(FlowPane albums, StringProperty dialogResult, Stage stage) {
        albums.getChildren().clear();
        for (AlbumListObject.AlbumObject album : results.get(currentTagManager).getAlbumList()) {
            ImageView cover = new ImageView(new Image(album.getCoverUrl(), 140, 140, true, true, true));
            cover.setFitWidth(140);
            cover.setFitHeight(140);
            Label name = new Label(album.getName());
            Label artist = new Label(album.getArtist());
            name.setMaxWidth(140);
            artist.setMaxWidth(140);
            VBox box = new VBox(4, cover, name, artist);
            box.setCursor(Cursor.HAND);
            box.setOnMouseClicked(event -> acceptAlbum(dialogResult, new String[]{album.getAlbumId()}, stage));
            albums.getChildren().add(box);
        }
    }

    public void acceptAlbum(StringProperty dialogResult, String[] albumIds, Stage window) {
        logger.info("Album accepted " + String.join(", ", albumIds));
        if (window != null) {
            window.close();
        }
        dialogResult.set(new JSONObject().put("albumIds", albumIds).toString());
    }
}
