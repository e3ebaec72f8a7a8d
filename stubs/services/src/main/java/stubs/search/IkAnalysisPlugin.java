// Stands in for the analysis-ik plugin of Elasticsearch: the analyzers ik_max_word and ik_smart that EsFile's
// mapping names, both being Elasticsearch's standard analyzer (Chinese text is split into single characters).
package stubs.search;

import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.elasticsearch.index.analysis.AnalyzerProvider;
import org.elasticsearch.index.analysis.StandardAnalyzerProvider;
import org.elasticsearch.indices.analysis.AnalysisModule.AnalysisProvider;
import org.elasticsearch.plugins.AnalysisPlugin;
import org.elasticsearch.plugins.Plugin;

public class IkAnalysisPlugin extends Plugin implements AnalysisPlugin {

    @Override
    public Map<String, AnalysisProvider<AnalyzerProvider<? extends Analyzer>>> getAnalyzers() {
        // Unlike the plugin, there are no ik_max_word or ik_smart tokenizers.
        return Map.of("ik_max_word", StandardAnalyzerProvider::new, "ik_smart", StandardAnalyzerProvider::new);
    }
}
