package app.crawler;

/**
 * The categories in the JDO datastore.
 */
public class CategoryDao {

    private final ServiceContext context;

    public CategoryDao(ServiceContext context) {
        this.context = context;
    }

    /** Whether a category other than the one with id has the name. */
    public boolean existsName(Long id, String name) {
        for (Category category : context.getServerConfig().query(Category.class, "name == :p0", name)) {
            if (!category.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Stores a new category (no id) or the changes of one; returns its id. */
    public Long save(Category category) {
        if (category.getId() == null) {
            return context.getServerConfig().save(category).getId();
        }
        if (context.getServerConfig().update(category) == null) {
            throw new QueueException(MessageResolver.getMessage("common.system.errors"));
        }
        return category.getId();
    }

    public String listAsJson() {
        return TypeToken.toJson(context.getServerConfig().query(Category.class, null));
    }

    public Boolean remove(Long id) {
        context.getServerConfig().deleteById(Category.class, id);
        return true;
    }
}
