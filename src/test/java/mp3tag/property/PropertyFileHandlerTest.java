package mp3tag.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Defaults of missing keys, read from the IPropertyHandler field of the given name. */
class PropertyFileHandlerTest {
    @Test
    void missingKeyGetsAndKeepsTheDefaultOfTheNamedField() {
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        String key = "missing" + System.nanoTime();
        assertEquals("98", properties.getProperty(key, "DEFAULT_VOLUMNE"));
        assertEquals("98", properties.getProperty(key));
        assertNull(properties.getProperty(key + "x", "NO_SUCH_FIELD"));
    }
}
