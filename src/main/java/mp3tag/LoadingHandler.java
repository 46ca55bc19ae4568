/*
 * Wraps a ControlsFX MaskerPane so callers set its message and visibility in one call.
 */
package mp3tag;

import org.controlsfx.control.MaskerPane;

public class LoadingHandler
{

    private MaskerPane masker;

    public LoadingHandler(MaskerPane masker) {
        this.masker = masker;
    }

    public void showLoadingIndicator(boolean visible, String text) {
        this.masker.setText(text);
        this.masker.setVisible(visible);
    }

}
