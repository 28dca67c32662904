package app.crawler;

import com.evsaro.crawler.model.Crawler_DataRulesTable;
import com.evsaro.crawler.model.Crawler_DataRulesVerTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The extraction rules of the sites in the JDO datastore.
 */
public class RulesTableDao {

    private final ServiceContext context;

    public RulesTableDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether the site has any. */
    public boolean hasRules(Long siteId) {
        return context.getServerConfig().count(Crawler_DataRulesTable.class, "siteId == :p0", siteId) > 0;
    }

    public List<Crawler_DataRulesTable> findBySiteId(Long siteId) {
        return context.getServerConfig().query(Crawler_DataRulesTable.class, "siteId == :p0", siteId);
    }

    public boolean update(Crawler_DataRulesTable rule) {
        return context.getServerConfig().update(rule) != null;
    }

    /** The rows of a version, by index then id. */
    public List<Crawler_DataRulesTable> listTables(Long rulesVerId) {
        List<Crawler_DataRulesTable> rows =
                context.getServerConfig().query(Crawler_DataRulesTable.class, "rulesVerId == :p0", rulesVerId);
        rows.sort(Comparator.comparing((Crawler_DataRulesTable row) -> row.getIndex() == null ? Integer.MAX_VALUE : row.getIndex())
                .thenComparing(Crawler_DataRulesTable::getId));
        return rows;
    }

    /** The rows of the version (null: the site's current version), by index then id. */
    public List<Crawler_DataRulesTable> exportRules(Long siteId, Long rulesVerId) {
        Long version = versionOf(siteId, rulesVerId);
        return version == null ? new ArrayList<Crawler_DataRulesTable>() : listTables(version);
    }

    /** The version's row with the name and label type; null when there is none. */
    public Crawler_DataRulesTable findTable(Long rulesVerId, String name, String labelType) {
        List<Crawler_DataRulesTable> rows = context.getServerConfig().query(Crawler_DataRulesTable.class,
                "rulesVerId == :p0 && name == :p1 && labelType == :p2", rulesVerId, name, labelType);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Crawler_DataRulesTable findTableById(Long id) {
        return context.getServerConfig().findById(Crawler_DataRulesTable.class, id);
    }

    /** Stores a new row with the site of its version; returns its id. */
    public Long insertTable(Crawler_DataRulesTable row) {
        row.setId(null);
        row.setSiteId(siteOf(row));
        return context.getServerConfig().save(row).getId();
    }

    /** Writes the row over the stored one with its id, keeping the site of its version. */
    public boolean updateTable(Crawler_DataRulesTable row) {
        row.setSiteId(siteOf(row));
        return context.getServerConfig().update(row) != null;
    }

    /** Deletes the version's rows with the ids. */
    public boolean deleteTables(Long siteId, Long rulesVerId, Long[] ids) {
        Long version = versionOf(siteId, rulesVerId);
        if (ids == null || version == null) {
            return false;
        }
        for (Long id : ids) {
            context.getServerConfig().deleteAll(Crawler_DataRulesTable.class, "id == :p0 && rulesVerId == :p1", id, version);
        }
        return true;
    }

    /**
     * Makes the version's rows ids its next-page rows (field22 "next"), each with matchRules as the
     * regex its link must match (field43); the version's other next-page rows become plain rows.
     */
    public boolean applyNextLink(Long siteId, Long rulesVerId, Long[] ids, String matchRules) {
        Long version = versionOf(siteId, rulesVerId);
        if (version == null) {
            return false;
        }
        List<Long> chosen = ids == null ? new ArrayList<Long>() : Arrays.asList(ids);
        for (Crawler_DataRulesTable row : listTables(version)) {
            if (chosen.contains(row.getId())) {
                row.setField22("next");
                row.setField43(matchRules);
            } else if ("next".equals(row.getField22())) {
                row.setField22(null);
                row.setField43(null);
            } else {
                continue;
            }
            updateTable(row);
        }
        return true;
    }

    /**
     * Sets the property key (a field of Crawler_DataRulesTable, such as "name" or "field23") of
     * the version's row tableId to value, converted to the field's type. False for an unknown
     * row or property, or a value the field cannot take.
     */
    public boolean updateFields(Long siteId, Long rulesVerId, Long tableId, String key, String value) {
        Crawler_DataRulesTable row = findTableById(tableId);
        Long version = versionOf(siteId, rulesVerId);
        if (row == null || key == null || "id".equals(key) || (version != null && !version.equals(row.getRulesVerId()))) {
            return false;
        }
        try {
            Field field = Crawler_DataRulesTable.class.getDeclaredField(key);
            if (Modifier.isStatic(field.getModifiers())) {
                return false;
            }
            field.setAccessible(true);
            field.set(row, convert(field.getType(), value));
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log2.warn("Rule field " + key + " not set: " + e.getMessage());
            return false;
        }
        return updateTable(row);
    }

    private static Object convert(Class<?> type, String value) {
        if (value == null || type == String.class) {
            return value;
        }
        if (type == Long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == Integer.class) {
            return Integer.valueOf(value.trim());
        }
        throw new IllegalArgumentException("cannot set a " + type.getSimpleName() + " from text");
    }

    private Long versionOf(Long siteId, Long rulesVerId) {
        if (rulesVerId != null) {
            return rulesVerId;
        }
        Crawler_DataRulesVerTable version = context.getVersionDao().findBySiteId(siteId);
        return version == null ? null : version.getId();
    }

    /** The site of the row's version, or the row's own site when the version is unknown. */
    private Long siteOf(Crawler_DataRulesTable row) {
        Crawler_DataRulesVerTable version = context.getServerConfig().findById(Crawler_DataRulesVerTable.class, row.getRulesVerId());
        return version == null ? row.getSiteId() : version.getSiteId();
    }
}
