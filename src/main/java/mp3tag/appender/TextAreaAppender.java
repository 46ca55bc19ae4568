package mp3tag.appender;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that writes each formatted event into the log TextArea on the FX thread.
 */
public class TextAreaAppender extends AppenderSkeleton {

    private static TextArea textArea;

    public static void setTextArea(TextArea textArea) {
        TextAreaAppender.textArea = textArea;
    }

    public static TextArea getTextArea() {
        return textArea;
    }

    /**
     * Events logged before Main registers the TextArea (and before the FX toolkit runs) are skipped.
     */
    @Override
    protected void append(LoggingEvent event) {
        if (textArea == null) {
            return;
        }
        String message = layout.format(event);
        Platform.runLater(() -> textArea.appendText(message));
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
