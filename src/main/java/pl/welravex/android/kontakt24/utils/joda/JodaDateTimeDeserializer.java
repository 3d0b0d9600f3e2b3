/*
 * Turns a JSON integer or string into a Joda DateTime for Jackson. Integers are read as epoch
 * milliseconds, and strings are parsed with the formatter given at construction. Both cases use
 * the time zone of the deserialization context. forType builds an instance typed for the requested
 * class, so it can be registered for that type.
 */
package pl.welravex.android.kontakt24.utils.joda;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableDateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormatter;

public class JodaDateTimeDeserializer extends StdScalarDeserializer<ReadableInstant> {
    protected final DateTimeFormatter dateTimeFormatter;

    public JodaDateTimeDeserializer(Class<? extends ReadableInstant> cls, DateTimeFormatter dateTimeFormatter) {
        super(cls);
        this.dateTimeFormatter = dateTimeFormatter;
    }

    public static <T extends ReadableInstant> JsonDeserializer<T> forType(Class<T> valueClass, DateTimeFormatter dateTimeFormatter) {
        return (JsonDeserializer<T>) new JodaDateTimeDeserializer(valueClass, dateTimeFormatter);
    }

    @Override
    public ReadableDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        JsonToken jsonToken = parser.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NUMBER_INT) {
            return new DateTime(parser.getLongValue(), DateTimeZone.forTimeZone(context.getTimeZone()));
        } else if (jsonToken == JsonToken.VALUE_STRING) {
            String str = parser.getText().trim();

            // A blank or whitespace-only string maps to null rather than failing: for example, "
            // " trims to "".
            if (str.length() == 0) {
                return null;
            }

            // The formatter is re-zoned on every call, so the context's time zone decides which
            // instant a text without a zone stands for.
            return dateTimeFormatter.withZone(DateTimeZone.forTimeZone(context.getTimeZone())).parseDateTime(str);
        }

        // Any other token, such as a boolean or an object, is rejected.
        throw context.mappingException(getValueClass());
    }

    @Override
    public Object deserializeWithType(JsonParser jsonParser, DeserializationContext context, TypeDeserializer typeDeserializer) throws IOException {
        return typeDeserializer.deserializeTypedFromAny(jsonParser, context);
    }
}
