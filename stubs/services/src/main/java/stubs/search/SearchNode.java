// Stands in for the Elasticsearch 7.17 server (with the analysis-ik and ingest-attachment plugins) that the KM
// service searches: a real Elasticsearch 7.17.15 node in this JVM on 127.0.0.1:9200, whose classpath plugins
// IkAnalysisPlugin and AttachmentPlugin replace those two plugins, and which creates the `attachment` pipeline.
package stubs.search;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;
import org.elasticsearch.xcontent.XContentType;

public class SearchNode extends Node {

    /** The pipeline EsFileManagerImpl.save indexes through: base64 `content` to `attachment.content`. */
    static final String PIPELINE = "{\"description\":\"text of the file in content\",\"processors\":[{\"attachment\":"
            + "{\"field\":\"content\",\"ignore_missing\":true,\"remove_binary\":true}}]}";

    SearchNode(Settings settings) {
        super(InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "km-search"),
                List.of(Netty4Plugin.class, IkAnalysisPlugin.class, AttachmentPlugin.class), true);
    }

    /** Argument: the data folder, e.g. data/es. */
    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        Path dir = Paths.get(args.length > 0 ? args[0] : "data/es").toAbsolutePath();
        // Unlike Elasticsearch's default, disk watermarks are not checked before shards are
        // allocated.
        Settings settings = Settings.builder()
                .put("path.home", dir.toString())
                .put("path.data", dir.toString())
                .put("cluster.name", "km-search")
                .put("network.host", "127.0.0.1")
                .put("http.port", 9200)
                .put("discovery.type", "single-node")
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build();
        Node node = new SearchNode(settings).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        // Each start replaces any stored attachment pipeline, whereas a real server creates none
        // itself.
        node.client().admin().cluster().preparePutPipeline("attachment", new BytesArray(PIPELINE), XContentType.JSON).get();
        System.out.println("search node on 127.0.0.1:9200, data " + dir + ", started in "
                + (System.currentTimeMillis() - start) + " ms");
        // the node's threads are daemons
        Thread.currentThread().join();
    }
}
