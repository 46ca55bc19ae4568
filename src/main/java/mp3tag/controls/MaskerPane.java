package mp3tag.controls;

/**
 * The loading overlay, as served by ControlsFX.
 */
public class MaskerPane extends org.controlsfx.control.MaskerPane {
}
