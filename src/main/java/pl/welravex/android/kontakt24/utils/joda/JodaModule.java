/*
 * Registers the DateTime deserializer and serializer with Jackson, and both share one formatter so
 * text written by one can be parsed by the other.
 */
package pl.welravex.android.kontakt24.utils.joda;

import com.fasterxml.jackson.databind.module.SimpleModule;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaModule extends SimpleModule {
    public JodaModule() {
        // The pattern has no zone field, so the written text carries no offset.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        addDeserializer(DateTime.class, JodaDateTimeDeserializer.forType(DateTime.class, dateTimeFormatter));
        addSerializer(DateTime.class, new JodaDateTimeSerializer(dateTimeFormatter));
    }
}
