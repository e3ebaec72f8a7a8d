// Stands in for the ingest-attachment plugin of Elasticsearch: the `attachment` ingest processor, which decodes the
// base64 field it is given and puts the text Apache Tika extracts under `attachment.content`.
// Options: field, ignore_missing, remove_binary.
package stubs.search;

import static org.elasticsearch.ingest.ConfigurationUtils.readBooleanProperty;
import static org.elasticsearch.ingest.ConfigurationUtils.readStringProperty;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.tika.Tika;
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
        // Unlike the Elasticsearch plugin, this stub does not read target_field, indexed_chars or
        // properties, and Elasticsearch rejects a processor config with leftover keys.
        return Map.of(TYPE, (factories, tag, description, config) -> new AttachmentProcessor(tag, description,
                readStringProperty(TYPE, tag, config, "field"),
                readBooleanProperty(TYPE, tag, config, "ignore_missing", false),
                readBooleanProperty(TYPE, tag, config, "remove_binary", false)));
    }

    static class AttachmentProcessor extends AbstractProcessor {
        private static final Tika TIKA = new Tika();
        private final String field;
        private final boolean ignoreMissing;
        private final boolean removeBinary;

        AttachmentProcessor(String tag, String description, String field, boolean ignoreMissing, boolean removeBinary) {
            super(tag, description);
            this.field = field;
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
            String text;
            try {
                text = TIKA.parseToString(new ByteArrayInputStream(bytes)).trim();
            } catch (Exception e) {
                throw new ElasticsearchParseException("Error parsing document in field [{}]", e, field);
            }
            // The Elasticsearch plugin also adds metadata such as content_type and cuts content at
            // 100000 characters by default; this stub keeps only the full text.
            Map<String, Object> result = new HashMap<>();
            if (!text.isEmpty()) {
                result.put("content", text);
            }
            doc.setFieldValue(TYPE, result);
            if (removeBinary) {
                doc.removeField(field);
            }
            return doc;
        }

        @Override
        public String getType() {
            return TYPE;
        }
    }
}
