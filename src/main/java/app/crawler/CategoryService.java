/*
 * Validates and stores named categories through the category DAO of the shared ServiceContext.
 * create and update both reject a blank name, then reject a name the DAO reports as taken, and
 * only then call save and return its id. A rejection is raised as a QueueException carrying a
 * message resolved from a key. query and remove delegate straight to the DAO.
 */
package app.crawler;

import java.io.Serializable;

public class CategoryService extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 8896176724610166671L;

    private ServiceContext context;

    public CategoryService(ServiceContext context) {
        this.context = context;
    }

    public Long create(Long groupId, String code, String name, String description) {
        // A null name or one made only of whitespace is refused before any DAO call; for example "
        // " trims to "" and throws the name.null message.
        if (name == null || "".equals(name.trim()))
            throw new QueueException(MessageResolver.getMessage("name.null"));
        CategoryDao categoryDao = this.context.getCategoryDao();
        // create passes null as the id to existsName, because the new category has none yet;
        // update passes its own id in that slot.
        if (categoryDao.existsName(null, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        // The Category is built with a null id, and the Long that save returns is handed back to
        // the caller.
        return categoryDao.save(new Category(null, code, name, description));
    }

    public Long update(Long parentId, Long id, String code, String name, String description) {
        if (name == null || "".equals(name.trim()))
            throw new QueueException(MessageResolver.getMessage("name.null"));
        CategoryDao categoryDao = this.context.getCategoryDao();
        if (categoryDao.existsName(id, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        return categoryDao.save(new Category(id, code, name, description));
    }

    public String query(Long groupId) {
        // The DAO produces the JSON text itself; this method only passes it through.
        return this.context.getCategoryDao().listAsJson();
    }

    public Boolean remove(Long groupId, Long objectId) {
        return this.context.getCategoryDao().remove(objectId);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return this.context;
    }

}
