package mp3tag.property;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * The Class PropertyFileHandler.
 *
 * This class is used for all properties and settings which the user gets
 * selected at startup of the application. For properties use the property keys
 * from the interface {@link IPropertyHandler}
 *
 */
public class PropertyFileHandler implements IPropertyHandler {

	private static PropertyFileHandler instance;

	private PropertiesConfiguration propertiesConfiguration;
	private final Logger logger = Logger.getLogger(PropertyFileHandler.class);

	/**
	 * Created lazily with no locking, so the first call must come from a single thread.
	 */
	public static PropertyFileHandler getInstance() {
		if (instance == null) {
			instance = new PropertyFileHandler();
		}

		return instance;
	}

	/**
	 * If config.properties can't be loaded, this starts empty and writes the defaults to a new
	 * file.
	 */
	private PropertyFileHandler() {
		try {
			propertiesConfiguration = new PropertiesConfiguration(PROPERTIES_FILE_NAME);
		} catch (ConfigurationException e) {
			propertiesConfiguration = new PropertiesConfiguration();
			setDefaultProps();
		}
	}

	/**
	 * Check if property file exist
	 * 
	 * @param f
	 * @return returns false if file doesnt exist
	 */
	@Override
	public boolean PropertyFileExist(File f) {
		// A null file counts as existing. A missing file is created from the current properties,
		// and the method still returns false.
		if (f != null && !f.exists()) {
			saveProperties();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Set a new property with a key and a value. Commas are escaped, so commons-configuration keeps
	 * the value one string instead of a list.
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void setProperty(String key, String value) {
		logger.info("Set propertey " + key + " with value " + loggableValue(key, value));
		propertiesConfiguration.setProperty(key, StringUtils.replace(value, ",", "\\,"));
		// Every set rewrites the whole file.
		saveProperties();
	}
	
	@Override
	public boolean isDeveloper() {
		// A missing key reads as null, which gives false.
		return Boolean.valueOf(getProperty(DEVELOPER_MODE));
	}

	/**
	 * Return a property with a given key
	 * 
	 * @param propertyName
	 * @return
	 */
	@Override
	public String getProperty(String propertyName) {
		return getProperty(propertyName, null);
	}

	@Override
	public String getProperty(String propertyName, String defaultFieldName) {
		String propertyValue = (String) propertiesConfiguration.getProperty(propertyName);
		if (propertyValue == null && defaultFieldName != null) {
			try {
				propertyValue = (String) IPropertyHandler.class.getDeclaredField(defaultFieldName).get(null);
				setProperty(propertyName, propertyValue);
				logger.info("Property not exist. Use default property value " + defaultFieldName);
			} catch (NoSuchFieldException | IllegalAccessException e) {
			}
		}
		logger.info("Read property " + propertyName + " and value " + loggableValue(propertyName, propertyValue));
		return propertyValue;
	}

	/**
	 * Hides the proxy password so it does not end up in the log
	 */
	private String loggableValue(String key, String value) {
		// Only the proxy password is masked. Other values are logged as they are.
		return PROXY_PASSWORD.equals(key) ? "****" : value;
	}

	/**
	 * Sets some default properites and values
	 */
	private void setDefaultProps() {
		logger.info("Set default properties");
		propertiesConfiguration.setProperty(SHOW_ALL_ALBUM_COVER_PROPERTY, DEFAULT_PROPERTY_TRUE);
		propertiesConfiguration.setProperty(SAVE_FORMAT_PROPERTY, DEFAULT_PROPERTY_SAVE_FORMAT);
		propertiesConfiguration.setProperty(SET_VOLUME_PROPERTY, DEFAULT_PROPERTY_TRUE);
		propertiesConfiguration.setProperty(VOLUME_PROPERTY, DEFAULT_VOLUMNE);
		propertiesConfiguration.setProperty(LANGUAGE_PROPERTY, DEFAULT_LANGUAGE_PROPERTY);
		propertiesConfiguration.setProperty(FILTERED_WORD_LIST_PROPERTY, DEFAULT_FILTERED_WORDS);
		propertiesConfiguration.setProperty(LAST_UPDATE_CHECK_PROPERTY, DEFAULT_LAST_UPDATE_CHECK);
		propertiesConfiguration.setProperty(LAST_MESSAGE_DATE, DEFAULT_LAST_MESSAGE_DATE);
		propertiesConfiguration.setProperty(REPLACEMENT_CHARACTER_FILENAME_PROPERTY, DEFAULT_REPLACEMENT_CHARACTER);
		propertiesConfiguration.setProperty(SEND_ERROR_MESSAGES_FOR_ANALYZING, DEFAULT_PROPERTY_TRUE);

		// On Windows the default folder is the Desktop under the home directory.
		if (SystemUtils.IS_OS_WINDOWS) {
			propertiesConfiguration.setProperty(DEFAULT_FOLDER_PROPERTY, System.getProperty("user.home") + "\\" + "Desktop");
		} else {
			propertiesConfiguration.setProperty(DEFAULT_FOLDER_PROPERTY, System.getProperty("user.home"));
		}

		saveProperties();
	}

	/**
	 * Failures are only logged, and callers are not told the file wasn't written.
	 */
	private void saveProperties() {
		try {
			propertiesConfiguration.save(PROPERTIES_FILE_NAME);
		} catch (ConfigurationException e) {
			logger.error("Cannot save properties.", e);
		}
	}

	@SuppressWarnings("unused")
	private void loadProperties() {
		try {
			propertiesConfiguration.load(PROPERTIES_FILE_NAME);
		} catch (ConfigurationException e) {
			logger.error("Cannot load properties.", e);
		}
	}

}
