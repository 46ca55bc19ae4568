package mp3tag.controls;

import javafx.scene.shape.Rectangle;

/**
 * Greys the main window while a dialog is open.
 */
public class BlockingRectangle {

    private static final BlockingRectangle instance = new BlockingRectangle();
    private Rectangle rectangle;

    public static BlockingRectangle getInstance() {
        return instance;
    }

    public BlockingRectangle init(Rectangle rectangle) {
        this.rectangle = rectangle;
        return this;
    }

    public void showBlockingRectangle(boolean show) {
        rectangle.setVisible(show);
    }
}
