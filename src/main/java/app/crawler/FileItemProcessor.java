package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the files that file records link to. With the setting
 * "system.property.fileSavePluginId" naming a plugin config, its file-save plugin saves each
 * absolute link of the value, which it replaces (FileSaveDispatcher); else the file goes into the
 * FileStore, and the record's value becomes the stored file's name. A failed download is logged
 * and leaves the value.
 */
public class FileItemProcessor {

    private final ServiceContext context;

    public FileItemProcessor(ServiceContext context) {
        this.context = context;
    }

    /** The plugin config that "system.property.fileSavePluginId" names; null when none is set. */
    public FetchRequest getSavePlugin() {
        String pluginId = context.getSettingsStore().getProperty("system.property.fileSavePluginId");
        if (pluginId == null || pluginId.trim().isEmpty()) {
            return null;
        }
        return new PluginConfigLoader() {}.getPluginConfig(Long.valueOf(pluginId.trim()));
    }

    /** Downloads the file of record, one of the group records. */
    public void processItem(CrawlRecord record, List<CrawlRecord> records) {
        String link = record.getValue();
        FetchRequest plugin = link == null ? null : getSavePlugin();
        if (plugin != null) {
            record.setValue(context.getFileSaveDispatcher().runSavePlugin(plugin, link, "(https?://[^\\s\"'<>]+)",
                    record.getUrl() == null ? "{0}" : record.getUrl(), null, null, null));
            return;
        }
        if (link == null || !link.trim().matches("(?i)^https?://\\S+$")) {
            return;
        }
        try {
            URL url = new URL(link.trim());
            HttpURLConnection connection = EncodingResolver.connect(url, context.getProxy());
            connection.setReadTimeout(context.getReadTimeout() * 1000);
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            String path = url.getPath();
            String name = Integer.toHexString(link.trim().hashCode()) + "_" + path.substring(path.lastIndexOf('/') + 1);
            context.getFileStore().saveFile(name, bytes);
            record.setValue(name);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logError("File " + link + " not downloaded", e);
        }
    }
}
