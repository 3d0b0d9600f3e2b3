/*
 * Writes a Joda DateTime to JSON for Jackson. When the provider enables WRITE_DATES_AS_TIMESTAMPS
 * it writes a number of epoch milliseconds, and otherwise text from the formatter given at
 * construction. The schema type it reports follows the same switch.
 */
package pl.welravex.android.kontakt24.utils.joda;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class JodaDateTimeSerializer extends StdSerializer<DateTime> {
    protected final DateTimeFormatter dateTimeFormatter;

    public JodaDateTimeSerializer(DateTimeFormatter dateTimeFormatter) {
        super(DateTime.class);
        this.dateTimeFormatter = dateTimeFormatter;
    }

    @Override
    public void serialize(DateTime value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        if (provider.isEnabled(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)) {
            // getMillis does not depend on the zone, so this number reads back to the same instant
            // through the deserializer's integer branch.
            jgen.writeNumber(value.getMillis());
        } else {
            jgen.writeString(dateTimeFormatter.print(value));
        }
    }

    @Override
    public JsonNode getSchema(SerializerProvider provider, Type typeHint) {
        return createSchemaNode(provider.isEnabled(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS) ? "number" : "string", true);
    }

    @Override
    public void serializeWithType(DateTime value, JsonGenerator g, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // Wrap the scalar value with the type id
        typeSer.writeTypePrefixForScalar(value, g);
        // The order matters: the type id prefix comes first, then the plain value, then the
        // suffix, so the scalar stays wrapped together with its type id.
        serialize(value, g, provider);
        typeSer.writeTypeSuffixForScalar(value, g);
    }
}
