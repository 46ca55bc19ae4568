/*
 * JavaFX entry point and process-wide singleton. main removes the stdout log appender for
 * non-developers and launches the application, which constructs this class and calls start. start
 * loads the language bundle chosen by the Language property and builds the main view from
 * main.fxml, keeping its controller. It then applies the stored theme and routes Ctrl+S and
 * window-close requests to that controller. Controllers reach this object through getInstance.
 * createCustomizeWindow stores the ManipulateAudio before loading customize.fxml, because that
 * window's controller reads it back through getManipulateAudio during initialize.
 */
package mp3tag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

import mp3tag.appender.TextAreaAppender;
import mp3tag.manipulateAudio.ManipulateAudio;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.log4j.Logger;

public class Main extends Application
{
	/**
	 * Assigned in the constructor, so getInstance returns null until JavaFX has constructed the
	 * application.
	 */
	private static  Main 	instance;

	// logger
	private static final Logger logger = Logger.getLogger(Main.class);

	private 			 Controller     ctrl;
	private              ManipulateAudio manipulateAudio;

	public static final String VERSION_NUMBER = "2.2.0";

	/**
	 * Static and set only in start, so switchTheme and loadView work only after start has run.
	 */
	private static Stage stage;

	private ResourceBundle bundle;

	/**
	 *
	 * Main constructor, initialize the Logger
	 *
	 */
	public Main()
	{
		// The TextArea is handed to the log appender before anything logs, so it can collect
		// output from application start on.
		TextArea debugLog = new TextArea();
		TextAreaAppender.setTextArea(debugLog);

		instance = this;
	}

	public static Main getInstance()
	{
		return instance;
	}

	private ResourceBundle getBundle()
	{
		return bundle;
	}


	@Override
	public void start(Stage primaryStage) throws Exception
	{
		//Init logging
		logger.info("Start Main Application with version " + getVersionNumber());

		IPropertyHandler propertyHandler = PropertyFileHandler.getInstance();

		//Save stage globally
		stage = primaryStage;

		// Init bundle
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The resource name is built from the Language property. getResource returns null for a
		// missing file, which fails at openStream, and try-with-resources closes the stream after
		// the bundle is read.
		try (InputStream in = classLoader.getResource("bundles/i18n_" + propertyHandler.getProperty("Language", "DEFAULT_LANGUAGE_PROPERTY") + ".properties").openStream()) {
			bundle = new PropertyResourceBundle(in);
		}

		// Set main fxml view over fxml loader, to inject the controller class
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/main.fxml"), getBundle());
		Parent root = fxmlLoader.load();
		// The controller only exists after load() has run, which is why it is fetched afterwards.
		ctrl = fxmlLoader.getController();

		// Set stage title
		primaryStage.setTitle(propertyHandler.isDeveloper()
				? this.getBundle().getString("programTitle") + " - v" + getVersionNumber()
				: this.getBundle().getString("programTitle") + " - v" + getVersionNumber());
		// Set stage logo
		primaryStage.getIcons().add(new Image(getClass().getClassLoader().getResourceAsStream("images/mp3tagsfortracks_square.png")));

		// Set scene and show stage
		Scene scene = new Scene(root, 1220, 650);
		primaryStage.setScene(scene);
		// switchTheme reads stage.getScene(), so it must come after setScene.
		switchTheme(PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY"));

		scene.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
			if (event.isControlDown() && event.getCode() == KeyCode.S) {
				// Ctrl+S triggers the save handler with a null event.
				ctrl.saveMP3File(null);
			}
		});

		//Show window
		logger.info("Show primary stage");
		primaryStage.show();

		primaryStage.setOnCloseRequest(e -> {
			try {
				ctrl.handleQuitAction();
				// Consuming the request keeps the window open, leaving closing to
				// handleQuitAction. If that call throws, the event stays unconsumed and the window
				// closes.
				e.consume();
			} catch (Exception e1) {
				logger.error("Cannot close stage", e1);
			}
		});
	}

	/**
	 * Replaces the scene root with a freshly loaded main view. The bundle name comes from the
	 * lowercased country, so a locale with country "DE" loads bundles.i18n_de. The scene and its
	 * stylesheets are kept, and ctrl is updated so the Ctrl+S and close handlers reach the new
	 * controller.
	 */
	void loadView(Locale locale) throws IOException
	{
		logger.info("Reload view");
		Scene scene = stage.getScene();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/main.fxml"),
				ResourceBundle.getBundle("bundles.i18n_" + locale.getCountry().toLowerCase(), locale));
		scene.setRoot(fxmlLoader.load());
		ctrl = fxmlLoader.getController();
	}


	public void createCustomizeWindow(ManipulateAudio manipulateAudio, long bytesPerMilliseconds) {
		logger.info("Create manipulate audio windows");
		// Must be stored before fxmlLoader.load(), because the customize controller reads it in
		// initialize.
		this.manipulateAudio = manipulateAudio;

		Stage stage = new Stage();

		try {
			FXMLLoader fxmlLoader = new FXMLLoader(getClass().getClassLoader().getResource("fxml/customize.fxml"), getBundle());
			Parent root = fxmlLoader.load();
			// The theme stylesheet is added to this window's root, since the window gets its own
			// scene that does not inherit the main scene's stylesheets.
			root.getStylesheets().add(getClass().getClassLoader().getResource("fxml/" + PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY")).toString());
			stage.setScene(new Scene(root));
			stage.setTitle(getBundle().getString("customizeTitle"));
			stage.initModality(Modality.WINDOW_MODAL);
			// showAndWait blocks until the customize window is closed.
			stage.showAndWait();
			// This runs after the window closes and stops JavaFX from exiting on its own when the
			// last window closes.
			Platform.setImplicitExit(false);
		} catch (IOException e) {
			logger.error("Cannot open manipulate audio", e);
		}
	}

	ManipulateAudio getManipulateAudio() {
		return this.manipulateAudio;
	}

	String getVersionNumber()
	{
		return VERSION_NUMBER;
	}

    public static Stage getStage() {
        return stage;
    }

	/**
	 * Removes the stylesheet of the stored theme, adds the new one if absent, then persists the
	 * new name. Switching from A to B leaves only B; when start passes the stored theme, it is
	 * removed and added back once.
	 */
	public void switchTheme(String themeName) {
		String currentTheme = PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY");
		if(currentTheme != null) {
			stage.getScene().getStylesheets().remove("fxml/" + currentTheme);
		}

		if(!stage.getScene().getStylesheets().contains("fxml/" + themeName)) {
			stage.getScene().getStylesheets().add("fxml/" + themeName);
		}

		PropertyFileHandler.getInstance().setProperty("Theme", themeName);
	}

	public static void main(String[] args) {
		logger.info("Start programm " + args);
		// Non-developers get no stdout logging; other appenders stay.
		if (!PropertyFileHandler.getInstance().isDeveloper()) {
			Logger.getRootLogger().removeAppender("stdout");
		}

		launch(args);
	}
}
