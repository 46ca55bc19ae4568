/*
 * Reads a key cleared straight from the underlying configuration, once with a default named by a
 * constant and once without.
 */
package mp3tag.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.reflect.FieldUtils;
import org.junit.jupiter.api.Test;

/** Defaults of missing keys, read from the IPropertyHandler field of the given name. */
class PropertyFileHandlerTest {
    @Test
    void missingKeyGetsAndKeepsTheDefaultOfTheNamedField() throws Exception {
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        String key = "missingTestKey";
        ((PropertiesConfiguration) FieldUtils.readField(properties, "propertiesConfiguration", true)).clearProperty(key);
        assertEquals("98", properties.getProperty(key, "DEFAULT_VOLUMNE"));
        // Without a field name the key still reads 98, so the default was stored.
        assertEquals("98", properties.getProperty(key));
        assertNull(properties.getProperty(key + "x", "NO_SUCH_FIELD"));
    }
}
