// Stands in for the ingest-attachment plugin of Elasticsearch: the `attachment` ingest processor, which decodes the
// base64 field it is given and puts the text Apache Tika extracts (with content_type, content_length, title, author)
// under the target field (default `attachment`). Options: field, target_field, indexed_chars (default 100000,
// -1 for all), ignore_missing, remove_binary.
package stubs.search;

import static org.elasticsearch.ingest.ConfigurationUtils.readBooleanProperty;
import static org.elasticsearch.ingest.ConfigurationUtils.readIntProperty;
import static org.elasticsearch.ingest.ConfigurationUtils.readStringProperty;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.elasticsearch.ElasticsearchParseException;
import org.elasticsearch.ingest.AbstractProcessor;
import org.elasticsearch.ingest.IngestDocument;
import org.elasticsearch.ingest.Processor;
import org.elasticsearch.plugins.IngestPlugin;
import org.elasticsearch.plugins.Plugin;

public class AttachmentPlugin extends Plugin implements IngestPlugin {

    static final String TYPE = "attachment";

    @Override
    public Map<String, Processor.Factory> getProcessors(Processor.Parameters parameters) {
        return Map.of(TYPE, (factories, tag, description, config) -> new AttachmentProcessor(tag, description,
                readStringProperty(TYPE, tag, config, "field"),
                readStringProperty(TYPE, tag, config, "target_field", "attachment"),
                readIntProperty(TYPE, tag, config, "indexed_chars", 100000),
                readBooleanProperty(TYPE, tag, config, "ignore_missing", false),
                readBooleanProperty(TYPE, tag, config, "remove_binary", false)));
    }

    static class AttachmentProcessor extends AbstractProcessor {
        private static final Tika TIKA = new Tika();
        private final String field;
        private final String targetField;
        private final int indexedChars;
        private final boolean ignoreMissing;
        private final boolean removeBinary;

        AttachmentProcessor(String tag, String description, String field, String targetField, int indexedChars,
                            boolean ignoreMissing, boolean removeBinary) {
            super(tag, description);
            this.field = field;
            this.targetField = targetField;
            this.indexedChars = indexedChars;
            this.ignoreMissing = ignoreMissing;
            this.removeBinary = removeBinary;
        }

        @Override
        public IngestDocument execute(IngestDocument doc) {
            byte[] bytes = doc.getFieldValueAsBytes(field, ignoreMissing);
            if (bytes == null && ignoreMissing) {
                return doc;
            } else if (bytes == null) {
                throw new IllegalArgumentException("field [" + field + "] is null, cannot parse.");
            }
            Metadata metadata = new Metadata();
            String text;
            try {
                text = TIKA.parseToString(new ByteArrayInputStream(bytes), metadata, indexedChars).trim();
            } catch (Exception e) {
                throw new ElasticsearchParseException("Error parsing document in field [{}]", e, field);
            }
            Map<String, Object> result = new HashMap<>();
            if (!text.isEmpty()) {
                result.put("content", text);
            }
            result.put("content_length", text.length());
            putIfSet(result, "content_type", metadata.get(Metadata.CONTENT_TYPE));
            putIfSet(result, "title", metadata.get(TikaCoreProperties.TITLE));
            putIfSet(result, "author", metadata.get(TikaCoreProperties.CREATOR));
            doc.setFieldValue(targetField, result);
            if (removeBinary) {
                doc.removeField(field);
            }
            return doc;
        }

        private static void putIfSet(Map<String, Object> result, String key, String value) {
            if (value != null && !value.isEmpty()) {
                result.put(key, value);
            }
        }

        @Override
        public String getType() {
            return TYPE;
        }
    }
}
