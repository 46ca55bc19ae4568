package mp3tag;

import java.io.File;
import java.util.function.Consumer;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Plays the current file with the player buttons, the position slider and the time label.
 */
public class MediaController {
    private final Slider position;
    private final Label playTime;
    private MediaPlayer mediaPlayer;
    private File currentFile;

    public MediaController(Button play, Button pause, Button stop, Button forward, Button backward, Slider position, Label playTime) {
        this.position = position;
        this.playTime = playTime;
        play.setOnAction(event -> play());
        pause.setOnAction(event -> withPlayer(MediaPlayer::pause));
        stop.setOnAction(event -> withPlayer(MediaPlayer::stop));
        forward.setOnAction(event -> withPlayer(player -> player.seek(player.getCurrentTime().add(Duration.seconds(10)))));
        backward.setOnAction(event -> withPlayer(player -> player.seek(player.getCurrentTime().subtract(Duration.seconds(10)))));
        position.setOnMouseReleased(event -> withPlayer(player ->
                player.seek(player.getTotalDuration().multiply(position.getValue() / 100))));
    }

    public void setCurrentFile(File file) {
        stopPlaying();
        currentFile = file;
        MediaPlayer player = new MediaPlayer(new Media(file.toURI().toString()));
        PropertyFileHandler propertyFileHandler = PropertyFileHandler.getInstance();
        if (Boolean.parseBoolean(propertyFileHandler.getProperty("SetVolume", "DEFAULT_PROPERTY_TRUE"))) {
            player.setVolume(NumberUtils.toDouble(propertyFileHandler.getProperty("Volume", "DEFAULT_VOLUMNE"),
                    Double.parseDouble(IPropertyHandler.DEFAULT_VOLUMNE)) / 100);
        }
        player.currentTimeProperty().addListener((observable, oldValue, newValue) -> showPlayTime(player));
        player.setOnReady(() -> showPlayTime(player));
        player.setOnEndOfMedia(player::stop);
        mediaPlayer = player;
    }

    public String getCurrentFilePath() {
        return currentFile == null ? null : currentFile.getPath();
    }

    public void play() {
        withPlayer(MediaPlayer::play);
    }

    public void stopPlaying() {
        withPlayer(player -> {
            player.stop();
            player.dispose();
        });
        mediaPlayer = null;
    }

    private void withPlayer(Consumer<MediaPlayer> action) {
        if (mediaPlayer != null) {
            action.accept(mediaPlayer);
        }
    }

    private void showPlayTime(MediaPlayer player) {
        Duration total = player.getTotalDuration();
        if (!position.isPressed()) {
            position.setValue(player.getCurrentTime().toMillis() / total.toMillis() * 100);
        }
        playTime.setText(format(player.getCurrentTime()) + " / " + format(total));
    }

    private static String format(Duration duration) {
        int seconds = (int) duration.toSeconds();
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
