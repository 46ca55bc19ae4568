package mp3tag;

import com.mpatric.mp3agic.ID3v2;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.property.PropertyFileHandler;

/**
 * Shows the album cover of the selected file, or the covers of all selected files in a grid.
 */
public class CoverImageHandler {
    private static CoverImageHandler instance;
    private GridPane gridPane;
    private ImageView imageView;
    private Image placeholder;

    public static CoverImageHandler getInstance() {
        if (instance == null) {
            instance = new CoverImageHandler();
        }
        return instance;
    }

    public void init(ResourceBundle bundle, GridPane gridPane, ImageView imageView) {
        this.gridPane = gridPane;
        this.imageView = imageView;
        placeholder = new Image(getClass().getClassLoader().getResource("images/placeholder_cover.png").toString());
    }

    public boolean setCoverImage(List<Mp3TableFile> files) {
        boolean showAll = files != null && files.size() > 1 && Boolean.parseBoolean(
                PropertyFileHandler.getInstance().getProperty("ShowAllAlbumCover", "DEFAULT_PROPERTY_TRUE"));
        gridPane.getChildren().clear();
        gridPane.setVisible(showAll);
        imageView.setVisible(!showAll);
        if (showAll) {
            int columns = (int) Math.ceil(Math.sqrt(files.size()));
            for (int i = 0; i < files.size(); i++) {
                ImageView cover = new ImageView(getCover(files.get(i)));
                cover.setFitWidth(imageView.getFitWidth() / columns);
                cover.setPreserveRatio(true);
                gridPane.add(cover, i % columns, i / columns);
            }
            return false;
        }
        Image cover = files == null || files.isEmpty() ? placeholder : getCover(files.get(0));
        imageView.setImage(cover);
        return cover == placeholder;
    }

    private Image getCover(Mp3TableFile file) {
        ID3v2 tag = file.getId3Wrapper().getId3v2Tag();
        byte[] image = tag == null ? null : tag.getAlbumImage();
        return image == null ? placeholder : new Image(new ByteArrayInputStream(image));
    }
}
